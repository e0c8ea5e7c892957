/*
 * Action bar strip for the recordings screen that turns taps into EventBus posts and follows menu
 * scrolling. The indicator and more icons ask for the left or right menu, the edit icon asks for
 * multi-selection, and the sort icon opens a popup whose choices become sort events. While
 * started, the fragment is registered on the default bus and reshapes the indicator arrow from
 * scroll events. A one-time scale-in of the four icons runs on the first start after a fresh
 * creation.
 */
package com.galnetra.callrecorder.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.event.MenuPositionEvent;
import com.galnetra.callrecorder.event.MenuScrollEvent;
import com.galnetra.callrecorder.event.SelectModelChangeEvent;
import com.galnetra.callrecorder.event.SortEvent;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.view.DrawerArrowDrawable;

import de.greenrobot.event.EventBus;

public class RecordsActionBarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the view is created with no saved state and cleared on the next start, so the
     * intro plays once per fresh creation and not after a restore such as a rotation.
     */
    private boolean pendingIntroAnimation;
    private View mRootView;
    private DrawerArrowDrawable arrowDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            pendingIntroAnimation = true;
        }
        mRootView = inflater.inflate(R.layout.fragment_record_actionbar, container, false);

        initDrawArrow(mRootView);

        mRootView.findViewById(R.id.iv_more).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_edit).setOnClickListener(this);
        mRootView.findViewById(R.id.iv_sort).setOnClickListener(this);

        return mRootView;
    }

    /**
     * The drawable is kept in a field because scroll events later change its shape; the same icon
     * also acts as the left-menu button.
     */
    private void initDrawArrow(View rootView) {
        ImageView arrowView = (ImageView) rootView.findViewById(R.id.iv_indicator);
        arrowDrawable = new DrawerArrowDrawable(getResources());
        arrowDrawable.setStrokeColor(Color.WHITE);
        arrowView.setImageDrawable(arrowDrawable);
        arrowView.setOnClickListener(this);
    }

    /**
     * Each icon is squashed to zero height and grown back to full height over 300 ms. The lint
     * warning is silenced because the only caller runs this after AppUtils.hasHoneycomb() returns
     * true, and View.animate() needs API 11.
     */
    @SuppressLint("NewApi")
    private void startIntroAnimation() {
        mRootView.findViewById(R.id.iv_indicator).setScaleY(0);
        mRootView.findViewById(R.id.iv_indicator).animate().scaleY(1).setDuration(300).start();
        mRootView.findViewById(R.id.iv_edit).setScaleY(0);
        mRootView.findViewById(R.id.iv_edit).animate().scaleY(1).setDuration(300).start();
        mRootView.findViewById(R.id.iv_more).setScaleY(0);
        mRootView.findViewById(R.id.iv_more).animate().scaleY(1).setDuration(300).start();
        mRootView.findViewById(R.id.iv_sort).setScaleY(0);
        mRootView.findViewById(R.id.iv_sort).animate().scaleY(1).setDuration(300).start();

    }

    /**
     * Called by the bus for each MenuScrollEvent while registered. The offset is negated, so an
     * event offset of -1 gives 1. The flip flag is set at 0.995 or above and cleared at 0.005 or
     * below, and values in between keep the last flip state, so the arrow only changes direction
     * at the ends of the slide.
     */
    public void onEvent(MenuScrollEvent event) {
        float offset = -event.offset;

        if (offset >= 0.995f) {
            arrowDrawable.setFlip(true);
        } else if (offset <= 0.005f) {
            arrowDrawable.setFlip(false);
        }
        arrowDrawable.setParameter(offset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The indicator posts the left menu position and the more icon the right one.
            case R.id.iv_indicator:
                MenuPositionEvent leftMenuEvent = new MenuPositionEvent();
                leftMenuEvent.position = MenuPositionEvent.SHOW_LEFT;
                EventBus.getDefault().post(leftMenuEvent);
                break;
            case R.id.iv_more:
                MenuPositionEvent rightMenuEvent = new MenuPositionEvent();
                rightMenuEvent.position = MenuPositionEvent.SHOW_RIGHT;
                EventBus.getDefault().post(rightMenuEvent);
                break;
            // Only posts a request for multi-selection mode; this fragment keeps no selection
            // state of its own.
            case R.id.iv_edit:
                EventBus.getDefault().post(new SelectModelChangeEvent(SelectModelChangeEvent.SELECTED_MULTI));
                break;
            case R.id.iv_sort:
                // The popup is anchored to the sort icon and hands its item clicks to
                // onOptionsItemSelected, so a popup choice and an options-menu choice take the
                // same path.
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_sort, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return onOptionsItemSelected(item);
                    }
                });
                popupMenu.show();
                break;
        }
    }

    /**
     * Time and length items become SortEvent posts, and any other item posts nothing. The return
     * value comes from the superclass, whether or not a sort was posted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_time:
                EventBus.getDefault().post(new SortEvent(SortEvent.SORT_BY_TIME));
                break;
            case R.id.action_length:
                EventBus.getDefault().post(new SortEvent(SortEvent.SORT_BY_LENGTH));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so scroll events reach the arrow only while started,
        // which is after onCreateView has built the drawable.
        EventBus.getDefault().register(this);
        if (pendingIntroAnimation) {
            // The flag is cleared before the version check, so a device that fails the check does
            // not try again on later starts.
            pendingIntroAnimation = false;
            if (AppUtils.hasHoneycomb()) {
                startIntroAnimation();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
