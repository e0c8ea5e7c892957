/*
 * Checks the results of a runtime permission request and returns true only when there is at least
 * one result and every result is PERMISSION_GRANTED.
 */
package com.galnetra.callrecorder.utils;

import android.content.pm.PackageManager;

/**
 * Android 6.0动态权限申请工具类
 *
 */
public abstract class PermissionUtil {

    /**
     * 解析PermissionResult
     *
     * @param grantResults  result
     */
    public static boolean verifyPermissions(int[] grantResults) {

        // An empty array, which Android delivers when the request is interrupted, counts as not
        // granted.
        if(grantResults.length >= 1){

            // The first denied result returns false at once.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
