/*
 * Stand-in for Baidu push's PushManager, which no registry serves: for now it only records that
 * push was started (context, login type, API key) and logs it. Another task completes it later.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "PushManager";

    private static volatile boolean sStarted;
    private static Context sContext;
    private static int sLoginType;
    private static String sApiKey;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        sContext = context == null ? null : context.getApplicationContext();
        sLoginType = loginType;
        sApiKey = apiKey;
        sStarted = true;
        Log.i(TAG, "startWork: loginType=" + loginType + ", apiKey=" + apiKey + " (stand-in, no push service)");
    }
}
