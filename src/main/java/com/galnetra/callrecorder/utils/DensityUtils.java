/*
 * Converts dp and sp values to pixels using the current display metrics.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp转换为px
 */
public class DensityUtils {

    private DensityUtils() {
        /* cannot be instantiated */
    }

    public static int dp2px(Context context, float dpVal) {
        // The cast truncates: at density 1.5, 15 dp is 22.5 and gives 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spVal) {
        // sp also applies the user's font scale, so the same value can give more pixels than dp.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
    }
}
