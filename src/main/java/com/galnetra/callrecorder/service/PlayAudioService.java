/*
 * Plays one recording at a time for a bound client and reports every change over EventBus and the
 * play notification. play either toggles pause on the current item or releases the old MediaPlayer
 * and prepares a new one; start begins playback and launches a self-repeating progress task on the
 * main Handler; stop and release tear everything down. mPlayer, mCurrent and the progress task
 * form the shared state, and release clears all three together. Notification buttons reach the
 * same methods through onStartCommand.
 */
package com.galnetra.callrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.event.PlayState;
import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.NotificationsUtils;

import java.io.IOException;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 录音播放服务：RecordsFragment绑定后调用play(map)，状态通过EventBus发出PlayState
 */
public class PlayAudioService extends Service implements MediaPlayer.OnCompletionListener {
    private static final String ACTION_PLAY_START = "com.galnetra.callrecorder2.action.PLAY_START";
    private static final String ACTION_PLAY_STOP = "com.galnetra.callrecorder2.action.PLAY_STOP";
    /** 播放进度刷新间隔，毫秒 */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Returned by onBind; clients call getService to reach this instance and then call play and
     * the getters directly, not through IPC.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created while the service object is constructed on the main thread, so mProgressTask also
     * runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private MediaPlayer mPlayer;
    /** 正在播放或暂停的那条录音 */
    private Map<String, Object> mCurrent;

    /**
     * Runs every PROGRESS_INTERVAL ms while playing and posts position and duration, e.g. 45,000
     * of 180,000 ms. Once playback has paused or ended it does not post itself again, so the loop
     * stops on its own.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int duration = getDurationTime();
                if (duration > 0) {
                    EventBus.getDefault().post(new PlayState(PlayState.PLAY_PROGRESS, getCurrentTime(), duration));
                    // The play notification is rebuilt on every tick along with the progress
                    // event.
                    NotificationsUtils.showPlayNotification(PlayAudioService.this, PlayState.PLAY_START, mCurrent);
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public class LocalBinder extends Binder {
        public PlayAudioService getService() {
            return PlayAudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Sent by the notification's play/pause button. Passing the current map to play hits the
        // same-id branch, so this toggles between pause and resume.
        if (ACTION_PLAY_START.equals(action)) {
            // 通知栏的播放/暂停按钮
            if (mCurrent != null) {
                play(mCurrent);
            }
        } else if (ACTION_PLAY_STOP.equals(action)) {
            stop();
        }
        // If the process is killed, the system does not recreate the service, so lost playback
        // stays stopped.
        return START_NOT_STICKY;
    }

    /**
     * 播放一条录音：同一条录音再次调用时暂停或继续，其他录音则从头播放
     */
    public void play(Map<String, Object> map) {
        // Ids are compared as strings, so a Long id and a String id with the same digits count as
        // the same recording.
        if (mPlayer != null && mCurrent != null && String.valueOf(map.get("id")).equals(String.valueOf(mCurrent.get("id")))) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                // Removing the task stops progress events while paused; start posts it again on
                // resume.
                mHandler.removeCallbacks(mProgressTask);
                EventBus.getDefault().post(new PlayState(PlayState.PLAY_PAUSE));
                NotificationsUtils.showPlayNotification(this, PlayState.PLAY_PAUSE, mCurrent);
            } else {
                start();
            }
            return;
        }
        // release clears mCurrent, so it has to run before the new map is stored.
        release();
        mCurrent = map;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(Constants.FILE_PATH + map.get("file_name"));
            // prepare is synchronous; a missing or unreadable file throws here, and the catch
            // resets to idle.
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            L.e("play failed:" + e);
            // stop releases the half-built player and posts PLAY_IDLE, so listeners see the idle
            // state.
            stop();
            return;
        }
        start();
    }

    private void start() {
        mPlayer.start();
        EventBus.getDefault().post(new PlayState(PlayState.PLAY_START));
        NotificationsUtils.showPlayNotification(this, PlayState.PLAY_START, mCurrent);
        // Removing before posting keeps exactly one progress loop alive, including when start is
        // called on resume.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    /**
     * 停止播放，回到空闲状态
     */
    public void stop() {
        release();
        EventBus.getDefault().post(new PlayState(PlayState.PLAY_IDLE));
        NotificationsUtils.cancelPlayNotification(this);
    }

    private void release() {
        mHandler.removeCallbacks(mProgressTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mCurrent = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end is handled like a user stop: the player is released, PLAY_IDLE is
        // posted and the notification is removed.
        stop();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * 跳到指定位置
     *
     * @param percent 0到100
     */
    public void setPosition(int percent) {
        if (mPlayer != null) {
            // The long cast keeps duration * percent from overflowing int; e.g. a 200,000 ms
            // recording at 25 seeks to 50,000 ms.
            mPlayer.seekTo((int) ((long) mPlayer.getDuration() * percent / 100));
        }
    }

    /** 当前播放位置，毫秒 */
    public int getCurrentTime() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /** 录音总时长，毫秒 */
    public int getDurationTime() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    /** 当前播放位置，百分比 */
    public int getPosition() {
        int duration = getDurationTime();
        // E.g. 45,000 ms into 180,000 ms gives 25; a zero or negative duration gives 0 instead of
        // dividing by it.
        return duration <= 0 ? 0 : (int) ((long) getCurrentTime() * 100 / duration);
    }

    @Override
    public void onDestroy() {
        // Releasing here frees the native player and removes any pending progress task, so it
        // cannot run after the service is gone.
        release();
        NotificationsUtils.cancelPlayNotification(this);
        super.onDestroy();
    }
}
