/*
 * Reads the current screen width and height in pixels from the context's display metrics.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;

/**
 * 屏幕尺寸，单位px
 */
public class ScreenUtils {

    private ScreenUtils() {
        /* cannot be instantiated */
    }

    public static int getScreenWidth(Context context) {
        // The values follow the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
