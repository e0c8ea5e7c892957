/*
 * Shows a short toast with the given text.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
        /* cannot be instantiated */
    }

    public static void showToast(Context context, String msg) {
        // Each call shows a new toast; earlier toasts are not cancelled.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
