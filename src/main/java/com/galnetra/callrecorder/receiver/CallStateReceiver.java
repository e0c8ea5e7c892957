/*
 * Tracks call state from broadcasts and drives RecordService: it stores the outgoing or incoming
 * number, starts recording on the first OFFHOOK and stops on IDLE. The number and the in-call flag
 * persist in CallStatePreference, since each broadcast gets a new receiver instance. IDLE always
 * clears that state, whether or not a call had started.
 */
package com.galnetra.callrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.galnetra.callrecorder.service.RecordService;
import com.galnetra.callrecorder.utils.CallStatePreference;

/**
 * 通话状态监听：记录呼出、呼入号码，接通时开始录音，挂断时结束录音
 */
public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new preference wrapper on every broadcast; all shared state lives in what it stores.
        CallStatePreference callState = new CallStatePreference(context);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            callState.saveOutNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            // The outgoing broadcast carries no call state, so it only saves the dialled number.
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Saved while ringing so the number is known when the call is answered.
            callState.saveInNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // 同一通电话可能收到多次OFFHOOK，只开始一次
            if (!callState.isCalling()) {
                callState.setCalling(true);
                context.startService(new Intent(context, RecordService.class).setAction(RecordService.ACTION_START_RECORD));
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // A missed or rejected call goes from RINGING to IDLE without OFFHOOK, so no stop
            // request is sent.
            if (callState.isCalling()) {
                context.startService(new Intent(context, RecordService.class).setAction(RecordService.ACTION_STOP_RECORD));
            }
            // Cleared after the stop request, ready for the next call.
            callState.clearCallState();
        }
    }
}
