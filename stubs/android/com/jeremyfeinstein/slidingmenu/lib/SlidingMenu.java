/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small, self-written
 * left/right sliding drawer covering only what MainActivity uses.
 *
 * The slide is kept as a fraction f of the menu width: -1 = left menu fully open, 0 = content
 * covers everything, +1 = right menu fully open. The content ("above" view) is translated by
 * -f * menuWidth, so it moves right to uncover the left menu and left to uncover the right one.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    /** Mode: both the left and the right menu may be opened (0 = left only, 1 = right only). */
    public static final int LEFT_RIGHT = 2;
    /** Touch mode: a horizontal drag anywhere over the content moves it (other values: none). */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** attachToActivity: slide the activity's content view (below the window decor). */
    public static final int SLIDING_CONTENT = 1;

    public interface OnScrollListener {
        /** @param scroll slide fraction: -1 left menu open, 0 closed, +1 right menu open. */
        void onScroll(float scroll);
    }

    private static final int CLOSED = 0, LEFT = -1, RIGHT = 1;
    private static final long VELOCITY_WINDOW_MS = 100;

    private final FrameLayout mMenu, mSecondaryMenu, mAbove;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop, mMinFlingVelocity, mFlingDistance;

    private int mMode = LEFT_RIGHT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private int mBehindOffset, mShadowWidth;
    private Drawable mShadow, mSecondaryShadow;
    private float mFadeDegree;
    private OnScrollListener mScrollListener;

    private int mState = CLOSED;      // settled state
    private float mFraction;          // current slide, see class comment

    // Gesture state.
    private boolean mTracking, mDragging, mMoved;
    private float mDownX, mDownY, mStartFraction;
    private float mVelX, mLastX;      // velocity reference sample and the latest sample
    private long mVelTime, mLastTime;

    public SlidingMenu(Context context) {
        super(context);
        mMenu = new FrameLayout(context);
        mSecondaryMenu = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mMenu);
        addView(mSecondaryMenu);
        addView(mAbove); // last child: drawn on top and offered touches first
        mMenu.setVisibility(INVISIBLE);
        mSecondaryMenu.setVisibility(INVISIBLE);
        ViewConfiguration vc = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = Math.max(vc.getScaledMinimumFlingVelocity(), (int) (400 * density));
        mFlingDistance = (int) (25 * density);
        setWillNotDraw(false);
    }

    // ---- configuration ----

    public void setMode(int mode) { mMode = mode; }

    public void setTouchModeAbove(int mode) { mTouchModeAbove = mode; }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    @SuppressWarnings("deprecation")
    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
        invalidate();
    }

    @SuppressWarnings("deprecation")
    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** Width in px of the content strip that stays visible while a menu is open. */
    public void setBehindOffset(int px) {
        mBehindOffset = px;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) { mScrollListener = listener; }

    public void addIgnoredView(View view) {
        if (view != null && !mIgnoredViews.contains(view)) mIgnoredViews.add(view);
    }

    /** Moves the activity's content views into the sliding content and puts this in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) throw new IllegalArgumentException("slideStyle " + slideStyle);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) children.add(content.getChildAt(i));
        content.removeAllViews();
        for (View child : children) mAbove.addView(child, child.getLayoutParams());
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) { inflateInto(mMenu, layoutRes); }

    public void setSecondaryMenu(int layoutRes) { inflateInto(mSecondaryMenu, layoutRes); }

    private void inflateInto(FrameLayout holder, int layoutRes) {
        holder.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, holder, true);
    }

    // ---- state ----

    public boolean isMenuShowing() { return mState == LEFT; }

    public boolean isSecondaryMenuShowing() { return mState == RIGHT; }

    public void showMenu() { showMenu(true); }

    /** true opens the left menu; false goes back to the content. */
    public void showMenu(boolean show) { settle(show ? LEFT : CLOSED); }

    public void showSecondaryMenu() { showSecondaryMenu(true); }

    /** true opens the right menu; false goes back to the content. */
    public void showSecondaryMenu(boolean show) { settle(show ? RIGHT : CLOSED); }

    public void showContent() { settle(CLOSED); }

    private void settle(int state) {
        mTracking = mDragging = false;
        mState = state;
        setFraction(state);
    }

    private void setFraction(float f) {
        if (f == mFraction) return;
        mFraction = f;
        applyFraction();
        if (mScrollListener != null) mScrollListener.onScroll(f);
    }

    private void applyFraction() {
        mAbove.setTranslationX(-mFraction * getMenuWidth());
        mMenu.setVisibility(mFraction < 0 ? VISIBLE : INVISIBLE);
        mSecondaryMenu.setVisibility(mFraction > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private int getMenuWidth() { return Math.max(0, getWidth() - mBehindOffset); }

    // ---- layout: content fills this view, each menu is (width - behindOffset) wide at its edge ----

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        int ms = MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY);
        mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        mMenu.measure(ms, hs);
        mSecondaryMenu.measure(ms, hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t, mw = getMenuWidth();
        mAbove.layout(0, 0, w, h);
        mMenu.layout(0, 0, mw, h);
        mSecondaryMenu.layout(w - mw, 0, w, h);
        applyFraction();
    }

    // ---- drawing: fade over the menu, shadow along the content edge ----

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if ((child == mMenu || child == mSecondaryMenu) && mFadeDegree > 0) {
            int alpha = (int) (255 * mFadeDegree * (1f - Math.abs(mFraction)));
            if (alpha > 0) {
                mFadePaint.setColor(alpha << 24);
                canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mFadePaint);
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowWidth <= 0) return;
        int left = mAbove.getLeft() + (int) mAbove.getTranslationX();
        int right = mAbove.getRight() + (int) mAbove.getTranslationX();
        if (mFraction < 0 && mShadow != null) {
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        } else if (mFraction > 0 && mSecondaryShadow != null) {
            mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
            mSecondaryShadow.draw(canvas);
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // While a menu is open, any touch on the visible content belongs to us (tap/drag closes).
                return mTracking && mState != CLOSED;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (mTracking && !mDragging && checkStartDrag(ev)) {
                    dragTo(ev);
                    return true;
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) return false;
                trackVelocity(ev);
                if (mDragging || checkStartDrag(ev)) dragTo(ev);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mTracking) return false;
                trackVelocity(ev);
                if (mDragging) release(ev);
                else if (!mMoved && mState != CLOSED) showContent(); // tap on the visible content
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) settle(Math.abs(mFraction) > 0.5f ? (int) Math.signum(mFraction) : CLOSED);
                endGesture();
                return true;
        }
        return mTracking;
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mVelX = mLastX = mDownX;
        mVelTime = mLastTime = ev.getEventTime();
        mStartFraction = mFraction;
        mDragging = mMoved = false;
        if (mTouchModeAbove != TOUCHMODE_FULLSCREEN || getMenuWidth() == 0) {
            mTracking = false;
        } else if (mState != CLOSED) {
            mTracking = isOnContent(mDownX);
        } else {
            mTracking = isOnContent(mDownX) && !isOnIgnoredView(mDownX, mDownY);
        }
    }

    /** Velocity is measured from a reference sample about VELOCITY_WINDOW_MS old: when the reference
     *  gets older than that, the previous sample becomes the reference (so a pause gives ~0). */
    private void trackVelocity(MotionEvent ev) {
        if (ev.getEventTime() - mVelTime > VELOCITY_WINDOW_MS) {
            mVelX = mLastX;
            mVelTime = mLastTime;
        }
        mLastX = ev.getX();
        mLastTime = ev.getEventTime();
    }

    private void endGesture() { mTracking = mDragging = false; }

    /** Starts a drag once the horizontal move exceeds the slop, clearly dominates, and can move the slide. */
    private boolean checkStartDrag(MotionEvent ev) {
        float adx = Math.abs(ev.getX() - mDownX), ady = Math.abs(ev.getY() - mDownY);
        if (adx > mTouchSlop || ady > mTouchSlop) mMoved = true;
        if (adx > mTouchSlop && adx > 1.5f * ady && fractionFor(ev.getX()) != mStartFraction) {
            mDragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ady > mTouchSlop && ady >= adx) {
            mTracking = false; // vertical gesture: leave it to the content
        }
        return mDragging;
    }

    private void dragTo(MotionEvent ev) { setFraction(fractionFor(ev.getX())); }

    /** Slide for pointer x: dragging right moves toward the left menu (f down to -1), and vice versa. */
    private float fractionFor(float x) {
        float f = mStartFraction - (x - mDownX) / getMenuWidth();
        float min = mMode == 1 ? 0 : -1, max = mMode == 0 ? 0 : 1;
        if (mState == LEFT) max = 0;  // from an open menu a drag can only close it
        if (mState == RIGHT) min = 0;
        if (mState == CLOSED) {
            if (mMenu.getChildCount() == 0) min = 0;
            if (mSecondaryMenu.getChildCount() == 0) max = 0;
        }
        return Math.max(min, Math.min(max, f));
    }

    /** Settles open if past half of the menu width, unless a fling decides otherwise. */
    private void release(MotionEvent ev) {
        int side = (int) Math.signum(mFraction);
        boolean open = Math.abs(mFraction) > 0.5f;
        long dt = ev.getEventTime() - mVelTime;
        if (dt > 0 && Math.abs(ev.getX() - mDownX) > mFlingDistance) {
            float vx = (ev.getX() - mVelX) * 1000f / dt; // px/s over roughly the last 100 ms
            if (Math.abs(vx) > mMinFlingVelocity) open = side == LEFT ? vx > 0 : vx < 0;
        }
        settle(open ? side : CLOSED);
    }

    /** Whether local x lies on the visible part of the (translated) content. */
    private boolean isOnContent(float x) {
        float tx = mAbove.getTranslationX();
        return x >= Math.max(0, mAbove.getLeft() + tx) && x < Math.min(getWidth(), mAbove.getRight() + tx);
    }

    private boolean isOnIgnoredView(float x, float y) {
        int[] me = new int[2], loc = new int[2];
        getLocationOnScreen(me);
        for (View v : mIgnoredViews) {
            if (!v.isShown()) continue;
            v.getLocationOnScreen(loc);
            float l = loc[0] - me[0], t = loc[1] - me[1];
            if (x >= l && x < l + v.getWidth() && y >= t && y < t + v.getHeight()) return true;
        }
        return false;
    }
}
