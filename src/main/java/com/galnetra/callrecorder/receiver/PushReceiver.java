/*
 * Handles a developer push message: it saves the message with the current time, posts it on
 * EventBus for an open FeedBackActivity, then shows a notification.
 */
package com.galnetra.callrecorder.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.galnetra.callrecorder.event.FBMsg;
import com.galnetra.callrecorder.utils.NotificationsUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;

/**
 * 开发者推送的消息：保存消息和时间，通知正在显示的消息界面，并在通知栏提示
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // Null or empty messages are dropped before anything is saved or shown.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        FBMsg msg = new FBMsg(message, System.currentTimeMillis());
        // Saved before posting, so FeedBackActivity only appends to its in-memory list and the
        // message survives if no screen is open.
        new PreferenceHelper(context).addFeedbackMsg(msg);
        EventBus.getDefault().post(msg);
        NotificationsUtils.showFeedbackMsg(context, message);
    }
}
