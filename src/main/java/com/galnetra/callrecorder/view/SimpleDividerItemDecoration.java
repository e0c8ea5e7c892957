/*
 * Reserves a strip below every RecyclerView row and paints a divider into it. The divider is
 * either a rectangle filled with the divider colour resource or a drawable resource stretched
 * across the row. getItemOffsets and onDraw both read mHeight, so the painted strip matches the
 * gap left under each child. The constructor used decides whether mPaint or mDivider is set, and
 * onDraw chooses its branch by whether mDivider is null.
 */
package com.galnetra.callrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnetra.callrecorder.R;

/**
 * RecyclerView 分割线，在每一行下方画一条线。
 * 默认是 1px 的 divider_color 颜色线，也可以传入一个 drawable 代替。
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private Paint mPaint;
    private int mHeight;

    /**
     * 画 1px 的 divider_color 颜色线
     */
    public SimpleDividerItemDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.divider_color));
        mPaint.setStyle(Paint.Style.FILL);
        mHeight = 1;
    }

    /**
     * 用给定的 drawable 作为分割线，高度取它的固有高度，没有则为 1px
     */
    public SimpleDividerItemDecoration(Context context, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        // A drawable with no intrinsic height reports -1, and a null one is counted as 0. Either
        // way the height falls back to 1px, so the gap never collapses to nothing.
        int h = mDivider != null ? mDivider.getIntrinsicHeight() : 0;
        mHeight = h > 0 ? h : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 每行下方留出分割线的高度
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the parent's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts just past the child's bottom margin and follows translationY, so
            // dividers move with rows while items animate. For example, bottom 200, margin 8 and
            // translation 0 give top 208 and, with a 1px height, bottom 209.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + mHeight;

            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            } else {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
