/*
 * Draws a colour-filled tile with bold white text centred on it. The text size is recomputed on
 * each draw as 40% of the bounds' shorter side, so the text follows the bounds rather than the
 * intrinsic size. A null text is stored as an empty string, which draws a plain tile. Alpha and
 * colour filter are applied to both paints at once.
 */
package com.galnetra.callrecorder.view.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 纯色方块，中间是白色文字，文字大小随方块大小变化。
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final int mSize;
    private final Paint mTilePaint;
    private final Paint mTextPaint;

    TextDrawable(String text, int color, int size) {
        mText = text == null ? "" : text;
        mSize = size;

        mTilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTilePaint.setColor(color);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawRect(r, mTilePaint);

        // For example, 96x96 bounds give a 38.4px text size, and 96x48 bounds give 19.2px.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) * 0.4f);
        // Ascent is negative and descent positive, so subtracting their average from the centre
        // places the middle of the glyphs on the tile's centre rather than the baseline.
        float y = r.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mText, r.exactCenterX(), y, mTextPaint);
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
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTilePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
