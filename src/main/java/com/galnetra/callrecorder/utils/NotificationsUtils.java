/*
 * Posts and removes the app's status-bar notices for an active recording, a finished or failed
 * recording, developer feedback and audio playback, and shows a floating confirmation window after
 * a recording. Each kind of notice has its own fixed ID, so posting it again replaces the earlier
 * one, and cancel or stopForeground removes it. The finish, feedback and error notices read the
 * user's sound and vibration choices from PreferenceHelper. The playback and background notices
 * are tied to their services through startForeground. The confirmation window counts down from 10
 * on a Handler and offers keep, delete and settings buttons, and it removes itself in each case.
 */
package com.galnetra.callrecorder.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.activitys.ConfirmActivity;
import com.galnetra.callrecorder.activitys.FeedBackActivity;
import com.galnetra.callrecorder.activitys.RecordSettingsActivity;
import com.galnetra.callrecorder.activitys.StartActivity;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.event.PlayState;
import com.galnetra.callrecorder.loader.ContactAsyncLoader;
import com.galnetra.callrecorder.service.PlayAudioService;
import com.galnetra.callrecorder.service.RecordService;
import com.galnetra.callrecorder.view.textdrawable.DrawableProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * 通知栏
 *
 *
 */
public class NotificationsUtils {

    //正在录音通知ID
    private static final int ID_START = 100;
    //录音完成通知ID
    private static final int ID_FINISH = 101;
    //录音失败通知ID
    private static final int ID_ERROR = 102;
    //播放通知ID
    private static final int ID_PLAY = 103;
    //前台服务通知ID
    public static final int ID_FOREGROUND = 104;
    //反馈消息通知ID
    private static final int ID_FEEDBACK = 105;

    /**
     * This is the message code for the countdown handler in showConfirmDialog; each TICK carries
     * the seconds left in arg1.
     */
    private static final int TICK = 1;

    /**
     * Shows only minutes and seconds, so the format fits durations under one hour. Durations are
     * plain milliseconds, so they are formatted in GMT, free of the zone's offset.
     */
    private static SimpleDateFormat costSdf = new SimpleDateFormat("mm:ss");

    static {
        costSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * 显示正在录音通知
     *
     * @param service RecordService
     * @param number  正在录音的电话号码
     */
    public static void showRecording(RecordService service, String number) {

        // Without a service there is no source of resources or of the notification manager, so
        // nothing is posted.
        if (service == null)
            return;

        // Tapping the notification delivers this action to a service through getService. The
        // package makes the intent explicit, as Android 5.0 and later require for services.
        Intent intent = new Intent("com.galnetra.callrecorder2.action.STOP_RECORD");
        intent.setPackage(service.getPackageName());
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_foregroud_small)
                .setColor(Color.rgb(76, 175, 80))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(service.getString(R.string.recording))
                .setContentText(String.format(service.getString(R.string.record_call_with), number));

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing ID_START replaces the notice from an earlier call instead of adding another one;
        // hideRecording cancels it by the same ID.
        notificationManager.notify(ID_START, builder.build());
    }

    /**
     * 隐藏正在录音通知
     */
    public static void hideRecording(RecordService service) {

        if (service == null)
            return;

        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID_START);
    }

    /**
     * 录音完成提示
     *
     * @param ctx  context
     */
    public static void showRecordFinish(Context ctx) {

        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher action, category and flags make a tap behave like opening the app from the
        // launcher, which brings an existing task forward instead of stacking a new StartActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_record_finish))
                .setSmallIcon(R.drawable.ic_foregroud_small)
                .setColor(Color.rgb(76, 175, 80))
                .setContentTitle(ctx.getString(R.string.record_finish))
                .setContentText(ctx.getString(R.string.click_to_record))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);

        //PreferenceHelper
        PreferenceHelper preference = new PreferenceHelper(ctx);

        // The defaults form a bitmask. Sound alone gives DEFAULT_SOUND, and both choices give
        // DEFAULT_SOUND | DEFAULT_VIBRATE. With neither, setDefaults is skipped and the notice is
        // silent.
        int defaults = 0;
        if (preference.isSoundEnable())
            defaults |= Notification.DEFAULT_SOUND;
        if (preference.isVibrateEnable())
            defaults |= Notification.DEFAULT_VIBRATE;

        //设置通知铃声和或者震动
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // ID_FINISH differs from ID_START, so this notice does not replace the recording notice;
        // that one is removed only by hideRecording.
        notificationManager.notify(ID_FINISH, builder.build());
    }

    /**
     * 反馈返回通知
     *
     * @param ctx  context
     */
    public static void showFeedbackMsg(Context ctx, String msg) {

        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, FeedBackActivity.class);
        // Flags 0 reuse an existing matching PendingIntent unchanged instead of updating it.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_foregroud_small)
                .setColor(Color.rgb(76, 175, 80))
                .setContentTitle(ctx.getString(R.string.developer_send_msg))
                .setContentText("\"" + msg + "\"")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);

        //PreferenceHelper
        PreferenceHelper preference = new PreferenceHelper(ctx);

        int defaults = 0;
        if (preference.isSoundEnable())
            defaults |= Notification.DEFAULT_SOUND;
        if (preference.isVibrateEnable())
            defaults |= Notification.DEFAULT_VIBRATE;

        //设置通知铃声和或者震动
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_FEEDBACK, builder.build());
    }

    /**
     * 录音失败提示
     *
     * @param ctx  context
     */
    public static void showRecordError(Context ctx, String error) {

        if (ctx == null)
            return;

        Intent intent = new Intent(ctx, RecordSettingsActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A tap opens RecordSettingsActivity with the same launcher action and flags as the finish
        // notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

        // The yellow accent sets this notice apart from the green ones. No priority is set, so it
        // posts at the default priority.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_record_error))
                .setSmallIcon(R.drawable.ic_foregroud_small)
                .setColor(Color.rgb(255, 235, 59))
                .setContentTitle(ctx.getString(R.string.record_unfinish))
                .setContentText(error)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        //PreferenceHelper
        PreferenceHelper preference = new PreferenceHelper(ctx);

        // Sound and vibration follow the same preference rule as showRecordFinish.
        int defaults = 0;
        if (preference.isSoundEnable())
            defaults |= Notification.DEFAULT_SOUND;
        if (preference.isVibrateEnable())
            defaults |= Notification.DEFAULT_VIBRATE;

        //设置通知铃声和或者震动
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_ERROR, builder.build());
    }


    /**
     * 在通知栏显示快速播放栏
     *
     * @param map 映射（name、number）
     */
    public static void showPlayNotification(PlayAudioService service, int playState, Map<String, Object> map) {

        if (service == null)
            return;

        // The playback bar uses a custom layout. Every text, image and click target below is set
        // on this RemoteViews before the builder takes it.
        RemoteViews remoteView = new RemoteViews(service.getPackageName(), R.layout.layout_notify_play);

        // map must not be null, and both values must be Strings or null, or the casts throw.
        String name = (String) map.get("name");
        String number = (String) map.get("number");

        // For example, an empty name with number "555" shows "555"; if both are missing, the text
        // is null.
        name = TextUtils.isEmpty(name) ? number : name;
        remoteView.setTextViewText(R.id.tv_name, name);

        // A contact photo is used when one is found. Otherwise an icon is drawn from the person
        // drawable and the number, then converted to a Bitmap.
        Bitmap photo = ContactAsyncLoader.getPhotoByNumber(number);
        if (photo != null) {
            remoteView.setImageViewBitmap(R.id.iv_thumb, photo);
        } else {
            remoteView.setImageViewBitmap(R.id.iv_thumb, BitmapUtil.drawableToBitmap(new DrawableProvider(service).getRectIcon(R.drawable.ic_person_white_48dp, number)));
        }

        //设置播放进度
        remoteView.setProgressBar(R.id.pb_play, 100, service.getPosition(), false);

        //设置播放时长
        remoteView.setTextViewText(R.id.tv_current_time, costSdf.format(new Date(service.getCurrentTime())));
        // The progress bar above has a maximum of 100, so getPosition is read as a percentage.
        // Times use costSdf, so 754000 ms shows "12:34". Because hours are not printed, 3725000 ms
        // (1 h 2 min 5 s) shows "02:05".
        remoteView.setTextViewText(R.id.tv_total_time, costSdf.format(new Date(service.getDurationTime())));

        // setOngoing keeps the bar from being swiped away while it is showing;
        // cancelPlayNotification removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                .setOngoing(true)
                .setContent(remoteView)
                .setAutoCancel(true);

        // The package makes this intent explicit for getService. Its action comes from playState
        // below, and it has none if playState matches no branch.
        Intent intent = new Intent();
        intent.setPackage(service.getPackageName());
        // PLAY_START and PLAY_PAUSE both send the start action and differ only in their icons. Only
        // PLAY_STOP sends the stop action, and it leaves the iv_play image as it was.
        if (playState == PlayState.PLAY_START) {//要开始播放
            builder.setSmallIcon(R.drawable.ic_play_small);
            intent.setAction("com.galnetra.callrecorder2.action.PLAY_START");
            remoteView.setImageViewResource(R.id.iv_play, R.drawable.bg_quick_pause);

        } else if (playState == PlayState.PLAY_PAUSE) {//正在播放，需要暂停
            builder.setSmallIcon(R.drawable.ic_pause_small);
            intent.setAction("com.galnetra.callrecorder2.action.PLAY_START");
            remoteView.setImageViewResource(R.id.iv_play, R.drawable.bg_quick_play);

        } else if (playState == PlayState.PLAY_STOP) {//要停止播放，播放完毕
            builder.setSmallIcon(R.drawable.ic_play_small);
            intent.setAction("com.galnetra.callrecorder2.action.PLAY_STOP");
        }

        // The close button always sends the stop action, whatever the playState.
        Intent closeIntent = new Intent("com.galnetra.callrecorder2.action.PLAY_STOP");
        closeIntent.setPackage(service.getPackageName());
        //关闭、播放按钮Intent
        PendingIntent close = PendingIntent.getService(service, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both PendingIntents use request code 0 and stay distinct only because their actions
        // differ. In PLAY_STOP both carry the stop action and resolve to the same PendingIntent.
        PendingIntent play = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //关闭按钮设置
        remoteView.setOnClickPendingIntent(R.id.btn_close, close);
        //暂停、播放按钮设置
        remoteView.setOnClickPendingIntent(R.id.iv_play, play);

        //发出通知
        service.startForeground(ID_PLAY, builder.build());
    }

    /**
     * 隐藏通知栏快速播放栏
     *
     */
    public static void cancelPlayNotification(PlayAudioService service) {

        if (service == null)
            return;

        // With true, stopForeground also removes the ID_PLAY notice that startForeground posted.
        service.stopForeground(true);
    }

    /**
     * To prevent the service from being destroyed
     * we need to show a Foreground Notification that inform the user
     * that our service will continue run in background
     *
     * @param service  RecordService
     */
    public static void showForegroundNotification(RecordService service) {

        if (service == null)
            return;

        Intent intent = new Intent(service, StartActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // This is the same launcher intent as the finish notice, so tapping the ongoing notice
        // opens the app.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent,  PendingIntent.FLAG_UPDATE_CURRENT);

        // setWhen(0) gives the notice a time of 0 instead of the moment it is posted. No large
        // icon or color is set here.
        NotificationCompat.Builder  builder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.drawable.ic_foregroud_small)
                .setContentIntent(pendingIntent)
                .setWhen(0)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.app_started));

        // The notice is bound to the service's foreground state; hideForegroundNotification
        // removes both through stopForeground(true).
        service.startForeground(ID_FOREGROUND, builder.build());
    }

    /**
     * 关闭前台服务
     *
     * @param service  RecordService
     */
    public static void hideForegroundNotification(RecordService service) {

        if (service == null)
            return;

        service.stopForeground(true);
    }

    /**
     * 显示二次确认悬浮窗
     *
     * @param context    context
     * @param recordId   录音ID
     */
    public static void showConfirmDialog(final Context context, final long recordId) {

        // Unlike the other methods, this one has no null check, so context must be non-null.
        final RecordDao recordDao = RecordDao.getInstance();
        //获取WindowManager
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //设置LayoutParams(全局变量）相关参数
        final WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, //窗口的宽度
                WindowManager.LayoutParams.WRAP_CONTENT, //窗口高度
                WindowManager.LayoutParams.TYPE_PHONE, //窗口类型
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSLUCENT);

        //居中显示
        windowManagerParams.gravity = Gravity.CENTER;

        // The layout is inflated with no parent, so its size comes from windowManagerParams at
        // addView: full width, wrapped height and centred, in a TYPE_PHONE overlay. That window
        // type needs the draw-over-other-apps permission.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_dialog_config, null);
        final TextView tipsView = (TextView)layout.findViewById(R.id.tv_tips);
        // This format string takes the seconds left as its one argument.
        final String autoSave = context.getString(R.string.second_auto_save_record);

        //二次确认倒计时Handler
        final Handler handler = new Handler() {
            // A Handler built with no arguments binds to the Looper of the thread calling
            // showConfirmDialog, which must have one. That thread must also be the UI thread,
            // since the handler updates tipsView.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case TICK:
                        // start marks when this tick began, so the next delay subtracts the time
                        // spent here. If handling takes 30 ms, the next tick is sent 970 ms later,
                        // which keeps the ticks about one second apart.
                        long start = SystemClock.elapsedRealtime();

                        int left = msg.arg1;
                        //更新倒计时提示
                        tipsView.setText(String.format(autoSave, left));

                        //倒计时结束，自动保存录音，关闭窗口
                        if (left == 0) {
                            // At 0 the window just closes and nothing is deleted, so the recording
                            // stays as if it were saved.
                            windowManager.removeView(layout);
                        } else {
                            Message m = Message.obtain();
                            m.what = TICK;
                            // The pre-decrement sends the next count: with arg1 at 5, 5 shows now
                            // and 4 shows a second later.
                            m.arg1 = --left;
                            this.sendMessageDelayed(m, 1000 - SystemClock.elapsedRealtime()
                                    + start);
                        }
                        break;
                }
            }
        };

        // Save stops the countdown before removing the window, so a pending tick cannot call
        // removeView on a view already gone. The record is left untouched.
        layout.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除Handler消息
                handler.removeMessages(TICK);

                //关闭窗口
                windowManager.removeView(layout);

                ToastUtils.showToast(context, context.getString(R.string.record_save_success));
            }
        });

        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除Handler消息
                handler.removeMessages(TICK);

                // An id of -1 means there is no record to delete, so only the window closes.
                if(-1 != recordId){
                    // The id is passed as a string together with true, and the toast appears only
                    // when deleteRecord reports success.
                    boolean deleted = recordDao.deleteRecord(String.valueOf(recordId),true);
                    if(deleted){
                        ToastUtils.showToast(context, context.getString(R.string.record_unsave));
                    }
                }

                //关闭窗口
                windowManager.removeView(layout);
            }
        });
        // Settings stops the countdown without saving or deleting anything, then opens
        // ConfirmActivity.
        layout.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移除Handler消息
                handler.removeMessages(TICK);

                Intent intent = new Intent(context, ConfirmActivity.class);
                // NEW_TASK is needed because context may not be an activity, and starting an
                // activity from outside one requires it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                //关闭窗口
                windowManager.removeView(layout);
            }
        });

        //显示窗口
        windowManager.addView(layout, windowManagerParams);

        //发送通知给Handler，开始倒计时
        Message msg = Message.obtain();
        // TICK is the only code the handler acts on. arg1 is the first number of seconds shown. The
        // countdown runs 10 to 0, and the window is removed at 0.
        msg.what = TICK;
        msg.arg1 = 10;
        // sendMessage delivers the first tick at once, so 10 shows before any delay.
        handler.sendMessage(msg);
    }
}
