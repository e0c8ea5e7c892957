/*
 * Records phone calls to files and manages the foreground notification, driven by intent actions.
 * onStartCommand dispatches each action. startRecord reads the call number and direction from
 * CallStatePreference, applies the intercept lists, names the file and starts a MediaRecorder.
 * stopRecord stops it, fills in the end time and duration, saves the Record through RecordDao and
 * posts a RecordChangeEvent. mRecorder and mRecord hold the single call in progress; they are set
 * only after recording has started and cleared before stopping, so a START during a recording and
 * a STOP with nothing recording are both ignored.
 */
package com.galnetra.callrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.event.RecordChangeEvent;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.utils.CallStatePreference;
import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.NotificationsUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * 通话录音服务：CallStateReceiver在接通时发START_RECORD，挂断时发STOP_RECORD；
 * 也负责常驻通知栏（前台服务）
 */
public class RecordService extends Service {
    public static final String ACTION_START_RECORD = "com.galnetra.callrecorder2.action.START_RECORD";
    public static final String ACTION_STOP_RECORD = "com.galnetra.callrecorder2.action.STOP_RECORD";
    private static final String ACTION_FOREGROUND_START = "com.galnetra.callrecorder2.action.FOREGROUND_START";
    private static final String ACTION_FOREGROUND_STOP = "com.galnetra.callrecorder2.action.FOREGROUND_STOP";
    /** 号码未知时使用的号码，ContactAsyncLoader显示为"未知号码" */
    private static final String UNKNOWN_NUMBER = "000000";

    private PreferenceHelper mPreference;
    private MediaRecorder mRecorder;
    /** 正在录制的通话 */
    private Record mRecord;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once and reused for every setting this service reads.
        mPreference = new PreferenceHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // The foreground notification is shown only when the setting allows it, while
        // FOREGROUND_STOP hides it regardless.
        if (ACTION_FOREGROUND_START.equals(action)) {
            if (mPreference.isForegroundEnable()) {
                NotificationsUtils.showForegroundNotification(this);
            }
        } else if (ACTION_FOREGROUND_STOP.equals(action)) {
            NotificationsUtils.hideForegroundNotification(this);
        } else if (ACTION_START_RECORD.equals(action)) {
            startRecord();
        } else if (ACTION_STOP_RECORD.equals(action)) {
            stopRecord();
        }
        // With START_STICKY the system may restart the service with a null intent; that matches no
        // action and does nothing.
        return START_STICKY;
    }

    /**
     * 开始录音，号码和方向来自CallStatePreference
     */
    private void startRecord() {
        // Only one call is recorded at a time; a second START while recording is ignored.
        if (mRecorder != null) {
            return;
        }
        CallStatePreference callState = new CallStatePreference(this);
        String outNumber = callState.getOutNumber();
        // 0:呼入 1:呼出
        int type = outNumber != null ? 1 : 0;
        // Any non-null outgoing number, even an empty one, makes the call outgoing (1); otherwise
        // the incoming number is used.
        String number = type == 1 ? outNumber : callState.getInNumber();
        // An empty number in either direction becomes UNKNOWN_NUMBER, so the call is still saved
        // and is matched against the intercept lists as that value.
        if (TextUtils.isEmpty(number)) {
            number = UNKNOWN_NUMBER;
        }
        // Intercepted calls return before any file or recorder exists, so nothing is saved for
        // them.
        if (isIntercepted(number)) {
            L.i("intercepted:" + number);
            return;
        }

        Date start = new Date();
        Record record = new Record();
        record.number = number;
        record.type = type;
        record.startTime = String.valueOf(start.getTime());
        // The name joins the number, the start time as 14 digits (yyyyMMddHHmmss) and the type
        // with underscores, e.g. 000000_<14 digits>_0 for an unknown incoming call, and it has no
        // extension.
        record.fileName = number + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(start) + "_" + type;
        File folder = new File(Constants.FILE_PATH);
        folder.mkdirs();
        File file = new File(folder, record.fileName);

        MediaRecorder recorder = new MediaRecorder();
        try {
            // The calls follow the order MediaRecorder requires: source, format, encoder, output
            // file, prepare, start. Mode 0 records the voice-call stream and any other mode the
            // microphone; quality 0 uses AMR narrowband and any other value AMR wideband.
            recorder.setAudioSource(mPreference.getMode() == 0 ? MediaRecorder.AudioSource.VOICE_CALL : MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(mPreference.getQuality() == 0 ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // On any failure the recorder is released, the partial file deleted and the error
            // shown; the fields stay null, so a later STOP does nothing.
            L.e("record failed:" + e);
            recorder.release();
            file.delete();
            NotificationsUtils.showRecordError(this, String.format(getString(R.string.record_failed_reason), e.getMessage()));
            return;
        }
        // The fields are assigned only after start succeeded.
        mRecorder = recorder;
        mRecord = record;
        NotificationsUtils.showRecording(this, number);
    }

    /**
     * 拦截设置：黑名单模式不录名单内的号码，白名单模式只录名单内的号码
     */
    private boolean isIntercepted(String number) {
        // With intercepting off, every number is recorded.
        if (!mPreference.isInterceptEnable()) {
            return false;
        }
        // Type 0 (blacklist) skips numbers found in list 0. Any other type acts as a whitelist and
        // skips numbers that are not in list 1.
        if (mPreference.getInterceptType() == 0) {
            return InterceptDao.getInstance().isIntercept(number, 0);
        }
        return !InterceptDao.getInstance().isIntercept(number, 1);
    }

    /**
     * 结束录音并保存记录
     */
    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        MediaRecorder recorder = mRecorder;
        Record record = mRecord;
        // The fields are cleared before stopping, so a repeated STOP or onDestroy cannot stop or
        // save the same recording twice.
        mRecorder = null;
        mRecord = null;
        NotificationsUtils.hideRecording(this);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, as
            // with a very short call.
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短或没有录到数据
            L.e("stop failed:" + e);
            recorder.release();
            // The path is rebuilt from FILE_PATH and the stored name, the same path startRecord
            // wrote to.
            new File(Constants.FILE_PATH, record.fileName).delete();
            NotificationsUtils.showRecordError(this, String.format(getString(R.string.record_failed_reason), e.getMessage()));
            return;
        }
        recorder.release();

        long end = System.currentTimeMillis();
        record.endTime = String.valueOf(end);
        // Duration in milliseconds from the saved start; e.g. a start of 1,000,000 and an end of
        // 1,065,000 give 65,000.
        record.costTime = (int) (end - Long.parseLong(record.startTime));
        // The returned id goes to the confirm dialog so it refers to the row just saved.
        long id = RecordDao.getInstance().saveRecord(record);
        // Posted after saving, so listeners that reload records find the new one.
        EventBus.getDefault().post(new RecordChangeEvent());
        if (mPreference.isNotificationEnable()) {
            NotificationsUtils.showRecordFinish(this);
        }
        if (mPreference.isConfirmEnable()) {
            NotificationsUtils.showConfirmDialog(this, id);
        }
    }

    @Override
    public void onDestroy() {
        // Stops and saves a recording still in progress when the service is destroyed, and does
        // nothing if none is running.
        stopRecord();
        super.onDestroy();
    }
}
