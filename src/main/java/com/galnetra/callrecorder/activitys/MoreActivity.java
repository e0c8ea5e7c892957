/*
 * Provides the base for secondary screens: it mirrors the activity title into the layout's
 * tv_title and watches every touch for a right swipe. dispatchTouchEvent records the down point
 * and, on release, calls onScrollRight when the swipe passes the thresholds. Subclasses override
 * onScrollRight, usually to close the screen.
 */
package com.galnetra.callrecorder.activitys;

import android.view.MotionEvent;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.DensityUtils;

/**
 * 二级界面的基类：标题显示在布局的tv_title中，向右滑动时回调onScrollRight
 */
public class MoreActivity extends BaseActivity {
    /** 向右滑动的最小距离，dp */
    private static final float SCROLL_RIGHT_MIN = 100f;
    /**
     * Screen coordinates of the last ACTION_DOWN, compared on ACTION_UP.
     */
    private float mDownX, mDownY;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Layouts without tv_title are allowed; the title is then not mirrored.
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used so the result is the same whichever child view is under
                // the finger.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - mDownX;
                float dy = Math.abs(ev.getRawY() - mDownY);
                // 水平向右滑动足够远，且明显大于竖直方向的移动
                if (dx > DensityUtils.dp2px(this, SCROLL_RIGHT_MIN) && dx > dy * 2) {
                    // The UP event is still dispatched first, so views finish their touch handling
                    // before the callback runs. For example, if 100 dp is 200 px, dx 250 with dy
                    // 100 triggers (250 > 200), but dy 130 does not (250 < 260).
                    boolean result = super.dispatchTouchEvent(ev);
                    onScrollRight();
                    return result;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 向右滑动，子类一般在这里关闭界面
     */
    protected void onScrollRight() {
    }
}
