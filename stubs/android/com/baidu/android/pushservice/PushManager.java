/*
 * Stand-in for Baidu push's PushManager, which no registry serves: startWork only notes in the
 * log that push was started. Messages reach the app as a broadcast of
 * PushMessageReceiver.ACTION_MESSAGE.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork: loginType=" + loginType + " (stand-in, no push service)");
    }
}
