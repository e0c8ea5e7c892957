/*
 * Hosts the main screen: a records list in the centre, a contacts menu sliding from the left and a
 * settings menu from the right, with a top bar slot that swaps between an action bar and a
 * multi-select bar. onCreate builds the sliding menu, commits the initial fragments, starts push
 * and may launch the intro screen. After that the activity is driven by EventBus: onEvent handlers
 * animate the toolbar, switch bar modes, open or close menus and register views the menu should
 * ignore. Back presses step through a fixed order of states before exiting.
 */
package com.galnetra.callrecorder.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.event.FilterEvent;
import com.galnetra.callrecorder.event.MenuPositionEvent;
import com.galnetra.callrecorder.event.MenuScrollEvent;
import com.galnetra.callrecorder.event.SelectModelChangeEvent;
import com.galnetra.callrecorder.event.ToolbarState;
import com.galnetra.callrecorder.fragments.ContactsFragment;
import com.galnetra.callrecorder.fragments.MultiSelectFragment;
import com.galnetra.callrecorder.fragments.RecordsActionBarFragment;
import com.galnetra.callrecorder.fragments.RecordsFragment;
import com.galnetra.callrecorder.fragments.SettingsFragment;
import com.galnetra.callrecorder.service.PlayAudioService;
import com.galnetra.callrecorder.skin.load.SkinManager;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.DensityUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity {

    /**
     * Share of fade applied to the content as a menu opens; passed to setFadeDegree.
     */
    private static final float DEFAULT_FADE_DEGREE = 0.35f;
    /**
     * Elapsed-realtime time of the last back press that showed the exit prompt, compared in
     * onBackPressed against a 1500 ms window.
     */
    private long mLastBackPress;


    /**
     * Length in ms of the toolbar hide and show animations, read from resources in onCreate.
     */
    private int animDuration;

    private View toolbarView;

    private RecordsFragment mRecordsFragment;

    private RecordsActionBarFragment actionBarFragment;

    /**
     * Created in onCreate but placed into top_frame only when multi-select mode begins;
     * onBackPressed uses its visibility to detect that mode.
     */
    private MultiSelectFragment multiSelectFragment;

    private SlidingMenu mSlidingMenu;

    /**
     * Set only when onCreate runs without saved state, so the intro slide plays on a fresh launch
     * and not after the activity is recreated.
     */
    private boolean pendingIntroAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            pendingIntroAnimation = true;
        }
        // Paired with the unregister in onDestroy; every onEvent method below depends on this
        // registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        animDuration = getResources().getInteger(R.integer.show_animation_duration);

        toolbarView = findViewById(R.id.toolbar);

        //吃点击
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        // The content keeps a third of the screen width visible while a menu is open; on a 1080 px
        // wide screen that is 360 px.
        mSlidingMenu.setBehindOffset(ScreenUtils.getScreenWidth(MainActivity.this) / 3);
        mSlidingMenu.setFadeDegree(DEFAULT_FADE_DEGREE);
        mSlidingMenu.attachToActivity(MainActivity.this, SlidingMenu.SLIDING_CONTENT);
        // The left menu gets the contacts layout and the secondary right menu the settings layout;
        // their fragments are placed into those frames below.
        mSlidingMenu.setMenu(R.layout.fragments_contacts);
        mSlidingMenu.setSecondaryMenu(R.layout.fragments_settings);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
        mSlidingMenu.setOnScrollListener(new SlidingMenu.OnScrollListener() {
            @Override
            public void onScroll(float scroll) {
                // Only offsets of zero or below are posted as MenuScrollEvent; positive offsets
                // are dropped.
                if (scroll <= 0) {
                    MenuScrollEvent event = new MenuScrollEvent();
                    event.offset = scroll;
                    EventBus.getDefault().post(event);
                }
            }
        });

        //插入mRecordsFragment到layout中
        mRecordsFragment = new RecordsFragment();
        ContactsFragment contactsFragment = new ContactsFragment();
        SettingsFragment settingsFragment = new SettingsFragment();
        actionBarFragment = new RecordsActionBarFragment();
        multiSelectFragment = new MultiSelectFragment();
        // Each fragment gets its own transaction: the records list, the two menu bodies and the
        // action bar fill their frames, while the multi-select bar waits for a
        // SelectModelChangeEvent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mRecordsFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_contacts, contactsFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_settings, settingsFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.top_frame, actionBarFragment).commit();

        initPush();

        // The flag is cleared before use so the animation runs once per fresh creation, and only
        // when hasHoneycomb reports true.
        if (pendingIntroAnimation) {
            pendingIntroAnimation = false;
            if (AppUtils.hasHoneycomb()) {
                startIntroAnimation();
            }
        }

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // The intro activity opens on top of this one when the preference says the intro has not
        // been shown for the current version code.
        if (!preferenceHelper.isIntroShow(AppUtils.getVersionCode(MainActivity.this))) {
            Intent intent = new Intent(MainActivity.this, AppIntroActivity.class);
            startActivity(intent);
        }
    }

    private void initPush() {
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
    }

    @SuppressLint("NewApi")
    private void startIntroAnimation() {
        // The toolbar starts one 56 dp bar height above its place, e.g. 112 px at density 2, then
        // slides down to 0 over 300 ms after a 600 ms delay.
        int actionbarSize = DensityUtils.dp2px(this, 56f);
        toolbarView.setTranslationY(-actionbarSize);
        toolbarView.animate()
                .translationY(0)
                .setDuration(300)
                .setStartDelay(600);
    }

    private void hideToolbar() {
        // Y goes from 0 to -1 of the toolbar's own height, so it slides fully out upward;
        // fillAfter keeps it there once the animation ends.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(animDuration);
        anim.setFillAfter(true);
        toolbarView.startAnimation(anim);
    }

    private void showToolbar() {
        // Reverse of hideToolbar: Y runs from -1 to 0 of its own height, decelerating into place.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(animDuration);
        anim.setFillAfter(true);
        toolbarView.startAnimation(anim);
    }

    public void onEvent(ToolbarState event) {
        if (event.visible) {
            showToolbar();
        } else {
            hideToolbar();
        }
    }

    /**
     * SELECTED_MULTI shows the multi-select bar with a dark green status bar. Any other value
     * restores the action bar and the skin's dark primary colour.
     */
    @SuppressLint("NewApi")
    public void onEvent(SelectModelChangeEvent event) {
        if (event.selectMode == SelectModelChangeEvent.SELECTED_MULTI) {
            // Both branches swap the fragment in top_frame with the same scale animations, then
            // repaint the status bar.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out).replace(R.id.top_frame, multiSelectFragment).commit();
            changeStatusColor(ContextCompat.getColor(MainActivity.this, R.color.colorGreenDark));
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.anim_scale_in, R.anim.anim_scale_out).replace(R.id.top_frame, actionBarFragment).commit();
            changeStatusColor(SkinManager.getInstance().getColorPrimaryDark());
        }
    }

    /**
     * Any View posted on the bus is added to the sliding menu's ignored views, so touches on it do
     * not drag the menus.
     */
    public void onEvent(View view) {
        mSlidingMenu.addIgnoredView(view);
    }

    /**
     * SHOW_RIGHT acts on the right settings menu, SHOW_LEFT on the left contacts menu, and any
     * other value returns to the content.
     */
    public void onEvent(MenuPositionEvent event) {
        if (event.position == MenuPositionEvent.SHOW_RIGHT) {
            //右边的settings
            if (mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showSecondaryMenu(false);
            } else {
                mSlidingMenu.showSecondaryMenu();
            }
        } else if (event.position == MenuPositionEvent.SHOW_LEFT) {
            //左边的联系人
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.showMenu(false);
            } else {
                mSlidingMenu.showMenu();
            }
        } else {
            mSlidingMenu.showContent();
        }
    }

    @Override
    public void onBackPressed() {
        // Read before any branch so the double-press check compares this press with the stored
        // prompt time.
        long backPress = SystemClock.elapsedRealtime();
        // Back steps through states in order: leave multi-select, close an open menu, clear the
        // records filter, then exit on a double press.
        if (multiSelectFragment.isVisible()) {
            //退出多选模式。
            EventBus.getDefault().post(new SelectModelChangeEvent(SelectModelChangeEvent.SELECTED_NORMAL));
        } else {
            //判断左右菜单隐藏
            if (mSlidingMenu.isMenuShowing() || mSlidingMenu.isSecondaryMenuShowing()) {
                mSlidingMenu.showContent();
            } else {
                if (!TextUtils.isEmpty(mRecordsFragment.mFilterNumber)) {
                    // A FilterEvent carrying null is posted to clear the number filter on the
                    // records list.
                    EventBus.getDefault().post(new FilterEvent(null));
                } else {
                    //双击退出
                    if (backPress - mLastBackPress > 1500) {
                        mLastBackPress = backPress;
                        Snackbar snackbar = Snackbar.make(toolbarView, "再按一次退出应用", Snackbar.LENGTH_LONG);
                        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        // The prompt text is tinted with the current skin's accent colour.
                        tv.setTextColor(SkinManager.getInstance().getColor(R.color.colorAccent));
                        snackbar.show();
                    } else {
                        super.onBackPressed();
                        // Playback is stopped and a slide-down exit transition is set before the
                        // activity finishes.
                        stopPlay();
                        overridePendingTransition(0, R.anim.slide_down);
                        finish();
                    }
                }
            }
        }
    }

    private void stopPlay() {
        // Sends the stop action to PlayAudioService through startService rather than binding to
        // it.
        Intent intent = new Intent(this, PlayAudioService.class);
        intent.setAction("com.galnetra.callrecorder2.action.PLAY_STOP");
        startService(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the default bus no longer holds this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
