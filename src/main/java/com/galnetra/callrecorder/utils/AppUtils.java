/*
 * Static helpers that check the running Android API level and read this app's version code from
 * the package manager.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统版本与应用版本工具类
 */
public class AppUtils {

    private AppUtils() {
        /* cannot be instantiated */
    }

    public static boolean hasHoneycomb() {
        // True on API level 11 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Android 6.0及以上需要动态申请权限
     */
    public static boolean hasM() {
        // True on API level 23 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 当前应用的versionCode，读取失败时为0
     */
    public static int getVersionCode(Context context) {
        try {
            // If the lookup of this app's own package fails, the stack trace is printed and 0 is
            // returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
