/*
 * Checks the main screen's sliding menu and back handling. The indicator opens the primary menu
 * showing the contacts list, back closes it, and the more button opens the secondary menu showing
 * the skin option. One back press leaves the activity running and a second one half a second later
 * finishes it. setUp builds MainActivity after TestSupport.phone and lets 2 seconds pass so
 * delayed setup has run.
 */
package com.galnetra.callrecorder;

import android.view.View;
import android.view.ViewGroup;

import com.galnetra.callrecorder.activitys.MainActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's two menus and leaving it with back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private SlidingMenu menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(2000);
        // The SlidingMenu is the first child of the content frame, so it is reached by position
        // rather than by id.
        menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void indicatorAndMoreOpenTheMenus() {
        main.findViewById(R.id.iv_indicator).performClick();
        assertTrue(menu.isMenuShowing());
        assertTrue(main.findViewById(R.id.rv_contacts).isShown());
        main.onBackPressed();
        assertFalse(menu.isMenuShowing());
        main.findViewById(R.id.iv_more).performClick();
        assertTrue(menu.isSecondaryMenuShowing());
        assertTrue(main.findViewById(R.id.rl_skin).isShown());
    }

    @Test
    public void backTwiceExits() {
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The 500 ms pause falls within the window in which a second back press exits.
        TestSupport.idle(500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
