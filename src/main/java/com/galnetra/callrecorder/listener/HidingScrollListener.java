/*
 * Turns RecyclerView scroll deltas into hide and show calls, each firing once per direction change
 * after more than HIDE_THRESHOLD px of travel. The running distance resets on each change, so
 * small reversals never toggle the controls.
 */
package com.galnetra.callrecorder.listener;

import android.support.v7.widget.RecyclerView;

/**
 * 列表滚动监听：向下滚动超过一定距离时隐藏控件，向上滚动超过一定距离时显示控件。
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    //触发隐藏/显示的滚动距离（px）
    private static final int HIDE_THRESHOLD = 20;

    //当前方向上累计的滚动距离
    private int mScrolledDistance = 0;
    /**
     * Starts true, so the first action can only be a hide.
     */
    private boolean mControlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // 只在可能改变状态的方向上累计距离
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            // Scrolling back toward the current state does not reduce the total, so a small bounce
            // is not ignored.
            mScrolledDistance += dy;
        }

        // For example, while visible, dy 15 then 10 gives 25 > 20, so onHide runs once and the
        // count restarts at 0.
        if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
            onHide();
            mControlsVisible = false;
            mScrolledDistance = 0;
        } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
            onShow();
            mControlsVisible = true;
            mScrolledDistance = 0;
        }
    }

    /**
     * 需要隐藏控件时调用
     */
    public abstract void onHide();

    /**
     * 需要显示控件时调用
     */
    public abstract void onShow();
}
