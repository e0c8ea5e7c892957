/*
 * Drives the skin picker under Robolectric and checks the recolouring on screens that are already
 * open and on screens created later. It opens the skin entry from MainActivity's settings
 * fragment, builds SkinsActivity from the intent that was started, taps grid tiles and compares
 * toolbar backgrounds and window status bar colours against colour resources. The SkinManager
 * singleton holds the chosen skin, so a fresh SkinsActivity still shows the earlier choice as
 * checked. The second test calls getColor directly to check which resource ids a theme swaps.
 */
package com.galnetra.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.activitys.SettingsActivity;
import com.galnetra.callrecorder.activitys.SkinsActivity;
import com.galnetra.callrecorder.skin.load.SkinManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a skin recolours the top bars and the status bar of open and later screens. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    @Before
    public void setUp() throws Exception {
        // phone() clears the EventBus default instance so screens from earlier tests no longer
        // receive events. It also empties the sdcard folder, resets the database and grants
        // permissions, so each test starts with no skin chosen.
        TestSupport.phone();
    }

    private static int color(int res) {
        return ContextCompat.getColor(TestSupport.app(), res);
    }

    private static int background(View view) {
        // This cast holds only while the view's background is a plain ColorDrawable; any other
        // drawable makes the test fail here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The top bar of a screen opened from the settings hub or the skins screen. */
    private static View topBar(Activity screen) {
        // The title's parent is taken as the bar, which holds for layouts where tv_title sits
        // directly inside it.
        return (View) screen.findViewById(R.id.tv_title).getParent();
    }

    private static void tapTile(SkinsActivity skins, int tile) {
        RecyclerView grid = (RecyclerView) skins.findViewById(R.id.rv_skin);
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        // Idling lets any work the click posted run before colours are read.
        TestSupport.idle(100);
    }

    private static int checkedTile(SkinsActivity skins) {
        RecyclerView grid = (RecyclerView) skins.findViewById(R.id.rv_skin);
        // Returns the first of positions 0 to 17 whose selection mark is visible, or -1 if none
        // is.
        for (int i = 0; i < 18; i++) {
            if (grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    @Test
    public void tileRecoloursOpenAndLaterScreensAndIsKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(1000);
        View settingsMenu = main.getSupportFragmentManager().findFragmentById(R.id.fl_settings).getView();
        settingsMenu.findViewById(R.id.rl_skin).performClick();
        // Robolectric records the launch but does not start the screen, so the test builds
        // SkinsActivity itself from the captured intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        SkinsActivity skins = Robolectric.buildActivity(SkinsActivity.class, next).setup().get();
        assertEquals(0, checkedTile(skins));
        assertEquals(color(R.color.colorPrimary), background(main.findViewById(R.id.toolbar)));

        tapTile(skins, 1);
        int red = color(R.color.red_500);
        assertEquals(1, checkedTile(skins));
        assertEquals(red, background(main.findViewById(R.id.toolbar)));
        assertEquals(red, background(topBar(skins)));
        int dark = SkinManager.getInstance().getColorPrimaryDark();
        // The dark colour scales each channel by 4/5 with integer truncation, so a channel of 244
        // becomes 976 / 5 = 195.
        assertEquals(Color.rgb(Color.red(red) * 4 / 5, Color.green(red) * 4 / 5, Color.blue(red) * 4 / 5), dark);
        assertEquals(dark, main.getWindow().getStatusBarColor());
        // A screen created after the choice must take the new colours when it is created.
        SettingsActivity later = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(red, background(topBar(later)));
        assertEquals(dark, later.getWindow().getStatusBarColor());

        // This screen is built without the intent, yet tile 1 is still checked.
        SkinsActivity restarted = Robolectric.buildActivity(SkinsActivity.class).setup().get();
        assertEquals(1, checkedTile(restarted));
        tapTile(restarted, 0);
        assertEquals(0, checkedTile(restarted));
        // Tile 0 puts m_light_blue on the bar, while the status bar returns to the
        // colorPrimaryDark resource instead of a 4/5-scaled value.
        assertEquals(color(R.color.m_light_blue), background(main.findViewById(R.id.toolbar)));
        assertEquals(color(R.color.colorPrimaryDark), later.getWindow().getStatusBarColor());
    }

    @Test
    public void getColorChangesOnlyTheThemeColours() {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        SkinManager skin = SkinManager.getInstance();
        // Theme 3 is expected to map to purple_500.
        skin.changeTheme(3);
        int purple = color(R.color.purple_500);
        assertEquals(purple, skin.getColor(R.color.colorPrimary));
        assertEquals(purple, skin.getColor(R.color.colorAccent));
        assertEquals(Color.rgb(Color.red(purple) * 4 / 5, Color.green(purple) * 4 / 5, Color.blue(purple) * 4 / 5), skin.getColor(R.color.colorPrimaryDark));
        // Ids outside the theme colours pass through unchanged.
        assertEquals(color(R.color.grey_500), skin.getColor(R.color.grey_500));
        skin.restoreDefaultTheme();
        assertEquals(color(R.color.colorAccent), skin.getColor(R.color.colorAccent));
        assertEquals(color(R.color.colorPrimaryDark), skin.getColor(R.color.colorPrimaryDark));
    }
}
