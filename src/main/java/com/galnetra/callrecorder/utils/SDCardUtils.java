/*
 * Reports whether external storage is currently mounted.
 */
package com.galnetra.callrecorder.utils;

import android.os.Environment;

public class SDCardUtils {

    private SDCardUtils() {
        /* cannot be instantiated */
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isSDCardEnable() {
        // Only MEDIA_MOUNTED counts; read-only, unmounted or removed media give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
