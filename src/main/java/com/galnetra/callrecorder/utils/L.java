/*
 * Thin wrapper over android.util.Log that sends info, debug and error messages under one shared
 * tag.
 */
package com.galnetra.callrecorder.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {
    private static final String TAG = "CallRecorder";

    private L() {
        /* cannot be instantiated */
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Unlike the others, w takes the caller's tag instead of TAG.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
