/*
 * Stand-in for Baidu push's receiver base class, which no registry serves: a message arrives as a
 * broadcast of ACTION_MESSAGE with the text in EXTRA_MESSAGE and is handed to onMessage.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }

    /** A message pushed to this app: its text and the optional custom content. */
    public abstract void onMessage(Context context, String message, String customContentString);
}
