/*
 * setProgress and setBottomText only store a value and call invalidate, and onDraw reads both on
 * the next pass. onDraw draws the grey track, then the accent arc over it, then the percentage and
 * the caption. Both Paint objects are created once in the constructor and reused, with color,
 * stroke width and text size set just before each use.
 */
package com.galnetra.callrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galnetra.callrecorder.R;

/**
 * 圆弧进度条：一段约 270° 的开口圆弧，中间显示百分比，下方显示一行说明文字。
 * 尺寸都按视图大小计算，没有自定义属性。
 */
public class ArcProgress extends View {

    //圆弧角度，开口朝下
    private static final float ARC_ANGLE = 270f;
    /**
     * Android measures angles clockwise from 3 o'clock, so the start is 270 - 135 = 135 (lower
     * left). The 270 degree sweep ends at 45, which leaves a 90 degree gap centred at the bottom.
     */
    private static final float START_ANGLE = 270f - ARC_ANGLE / 2f;

    private static final int TRACK_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
    private static final int TEXT_COLOR = Color.rgb(0x21, 0x21, 0x21);

    private Paint mArcPaint;
    private Paint mTextPaint;
    private RectF mArcRect = new RectF();
    private int mProgressColor;

    private int mProgress = 0;
    private String mBottomText;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once from the resource, so a later theme change does not alter this view's progress
        // color.
        mProgressColor = ContextCompat.getColor(context, R.color.colorAccent);

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // Round caps extend each end of the arc by half the stroke width beyond its angles.
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置进度（0~100）
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        mProgress = progress;
        invalidate();
    }

    /**
     * 设置底部文字
     */
    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // Nothing is drawn until layout gives the content area a positive size.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        float strokeWidth = size * 0.06f;
        // Subtracting the stroke keeps its outer edge inside the square: size 200 gives stroke 12
        // and radius 94, so the outer edge lies 100 from the centre.
        float radius = (size - strokeWidth) / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mArcPaint.setStrokeWidth(strokeWidth);

        //背景圆弧
        mArcPaint.setColor(TRACK_COLOR);
        canvas.drawArc(mArcRect, START_ANGLE, ARC_ANGLE, false, mArcPaint);

        //进度圆弧
        if (mProgress > 0) {
            mArcPaint.setColor(mProgressColor);
            // Skipped at 0 so only the track shows; e.g. progress 40 sweeps 270 * 0.4 = 108
            // degrees.
            canvas.drawArc(mArcRect, START_ANGLE, ARC_ANGLE * mProgress / 100f, false, mArcPaint);
        }

        //中间的百分比
        mTextPaint.setTextSize(size * 0.22f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // and centres the text vertically on cy.
        float textY = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mProgress + "%", cx, textY, mTextPaint);

        //底部文字，放在圆弧开口处
        if (!TextUtils.isEmpty(mBottomText)) {
            // The text size is set again because the paint is shared with the percentage text.
            mTextPaint.setTextSize(size * 0.07f);
            // The caption sits 85% of the radius below the centre, inside the arc's bottom gap,
            // and is centred vertically the same way as the percentage.
            float bottomY = cy + radius * 0.85f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mBottomText, cx, bottomY, mTextPaint);
        }
    }
}
