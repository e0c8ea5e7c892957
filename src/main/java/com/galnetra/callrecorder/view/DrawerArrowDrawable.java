/*
 * Draws an icon that morphs from three horizontal bars into an arrow as a parameter moves from 0
 * to 1. Each draw rebuilds one shared Path on a 24-unit grid centred on the origin. It then moves
 * the canvas to the bounds centre, scales the grid to the shorter side and rotates by up to half a
 * turn. The setters store the colour, parameter or flip and call invalidateSelf so the host
 * redraws. Nothing but the Path is kept between draws, and it is cleared on each one.
 */
package com.galnetra.callrecorder.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 菜单/箭头图标：参数为 0 时是三条横线，为 1 时是箭头，中间按参数插值，
 * 上下两条线旋转缩短成箭头，整个图标同时旋转半圈。
 * 图形按 24x24 的网格设计，绘制时缩放到实际大小。
 */
public class DrawerArrowDrawable extends Drawable {

    //设计网格大小
    private static final float GRID = 24f;
    //线宽
    private static final float STROKE = 2f;
    //三条横线的长度（半长）和间距
    private static final float BAR_HALF = 9f;
    private static final float BAR_GAP = 5f;
    //箭头中间杆的左右端和箭头两翼的长度
    private static final float SHAFT_LEFT = -8f;
    private static final float SHAFT_RIGHT = 7f;
    private static final float TIP_X = 8f;
    private static final float HEAD_LENGTH = 8f;

    private final Paint mPaint;
    private final Path mPath = new Path();
    private final int mSize;

    private float mParameter = 0f;
    private boolean mFlip = false;

    public DrawerArrowDrawable(Resources resources) {
        // The intrinsic size is the 24-unit grid taken as dp and converted to pixels, so density 2
        // gives 48.
        mSize = Math.round(GRID * resources.getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeWidth(STROKE);
    }

    /**
     * 设置线条颜色
     */
    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * 设置变化参数：0 为三条横线，1 为箭头
     */
    public void setParameter(float parameter) {
        // Clamping keeps every lerp in draw between the bar shape and the arrow shape; for example
        // 1.5 is stored as 1 and -0.2 as 0.
        if (parameter < 0f) {
            parameter = 0f;
        } else if (parameter > 1f) {
            parameter = 1f;
        }
        mParameter = parameter;
        invalidateSelf();
    }

    /**
     * 反转旋转方向：为 true 时图标朝相反方向旋转
     */
    public void setFlip(boolean flip) {
        mFlip = flip;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        float p = mParameter;
        float scale = Math.min(bounds.width(), bounds.height()) / GRID;

        // rewind empties the path but keeps its storage, since the same Path is rebuilt on every
        // draw.
        mPath.rewind();

        //中间的线：变成箭头的杆
        mPath.moveTo(lerp(-BAR_HALF, SHAFT_LEFT, p), 0f);
        mPath.lineTo(lerp(BAR_HALF, SHAFT_RIGHT, p), 0f);

        //上下两条线：右端移到箭头尖，同时旋转 45° 并缩短
        float startX = lerp(BAR_HALF, TIP_X, p);
        float length = lerp(BAR_HALF * 2f, HEAD_LENGTH, p);
        addBar(startX, lerp(-BAR_GAP, 0f, p), length, lerp(180f, 225f, p));
        addBar(startX, lerp(BAR_GAP, 0f, p), length, lerp(180f, 135f, p));

        canvas.save();
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
        // The scale turns grid units into pixels and also scales the stroke width, so at 48px
        // bounds the scale is 2 and the 2-unit stroke is 4px wide.
        canvas.scale(scale, scale);
        //整体旋转半圈，flip 时反向旋转，参数为 1 时两种方向的结果相同
        canvas.rotate((mFlip ? -180f : 180f) * p);
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    /**
     * 从 (x, y) 沿 degrees 方向加一条长为 length 的线
     */
    private void addBar(float x, float y, float length, float degrees) {
        // Canvas y grows downward, so 225 degrees heads up and to the left and 135 degrees heads
        // down and to the left from the tip.
        double rad = Math.toRadians(degrees);
        mPath.moveTo(x, y);
        mPath.lineTo(x + (float) (length * Math.cos(rad)), y + (float) (length * Math.sin(rad)));
    }

    /**
     * Linear interpolation: t=0 gives from, t=1 gives to, and t=0.5 gives the midpoint.
     */
    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
