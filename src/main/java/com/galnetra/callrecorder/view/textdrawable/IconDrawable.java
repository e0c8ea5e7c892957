/*
 * Draws a tile filled with a single colour across its bounds and, when a bitmap was given, that
 * bitmap scaled into a centred square half as wide as the bounds' shorter side. Alpha and colour
 * filter are applied to both paints together, so the tile and the icon fade or tint as one. The
 * size passed in is reported as the intrinsic width and height, but drawing follows whatever
 * bounds the host sets.
 */
package com.galnetra.callrecorder.view.textdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 纯色方块，中间是一个图标，图标约占方块的一半大小。
 */
public class IconDrawable extends Drawable {

    private final Bitmap mIcon;
    private final int mSize;
    private final Paint mTilePaint;
    private final Paint mIconPaint;
    private final RectF mIconRect = new RectF();

    IconDrawable(Bitmap icon, int color, int size) {
        mIcon = icon;
        mSize = size;

        mTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTilePaint.setColor(color);

        mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, mTilePaint);

        if (mIcon != null) {
            // half is a quarter of the shorter side, so the icon square spans half of it: a 96x96
            // tile gets a 48x48 icon from 24 to 72 on each axis.
            float half = Math.min(r.width(), r.height()) / 4f;
            mIconRect.set(r.exactCenterX() - half, r.exactCenterY() - half,
                    r.exactCenterX() + half, r.exactCenterY() + half);
            // A null source rectangle draws the whole bitmap, scaled to fit mIconRect, and the
            // filter flag smooths that scaling.
            canvas.drawBitmap(mIcon, null, mIconRect, mIconPaint);
        }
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
        mTilePaint.setAlpha(alpha);
        mIconPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTilePaint.setColorFilter(colorFilter);
        mIconPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
