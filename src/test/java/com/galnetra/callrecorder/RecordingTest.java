/*
 * Drives call recording end to end by sending the broadcasts a device would send for a call, then
 * reading what followed: notifications, the rows RecordDao returns, views added through the
 * WindowManager and the MediaRecorder inside RecordService. A call starts with incoming or
 * outgoing and ends with hangUp, which keeps the RINGING, OFFHOOK, IDLE order of phone states.
 * Settings are changed through prefs before a call begins, and the calls that follow are checked
 * against them.
 */
package com.galnetra.callrecorder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnetra.callrecorder.activitys.ConfirmActivity;
import com.galnetra.callrecorder.activitys.NotificationsActivity;
import com.galnetra.callrecorder.activitys.SettingsActivity;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.service.RecordService;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording calls from the phone's call-state broadcasts, and the settings that steer it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Writes the same preferences the recorder reads, so a test can change recording,
     * notification, confirm and intercept settings between calls.
     */
    private PreferenceHelper prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Its return value is ignored here; RecordsTest keeps the same call's result as its
        // PlayAudioService.
        TestSupport.phone();
        prefs = new PreferenceHelper(TestSupport.app());
        notifications = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each helper call sends the intent and then runs TestSupport.idle and TestSupport.services,
     * in that order, before returning; the assertions that follow a helper rely on both having
     * run.
     */
    private static void broadcast(Intent intent) {
        TestSupport.app().sendBroadcast(intent);
        TestSupport.idle(10);
        TestSupport.services();
    }

    /**
     * Only RINGING passes a number; OFFHOOK and IDLE pass null, so they carry no
     * EXTRA_INCOMING_NUMBER extra.
     */
    private static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        broadcast(intent);
    }

    /** An incoming call picked up; it lasts until hangUp. */
    private static void incoming(String number) {
        // The number travels with the ringing state; the pick-up that follows carries none, so the
        // recorder has to keep the number from RINGING.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    private static void outgoing(String number) {
        // An outgoing call has no RINGING state: its number comes from ACTION_NEW_OUTGOING_CALL,
        // and the OFFHOOK that follows starts the call.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    private static void hangUp() {
        // idle(2000) runs before the IDLE broadcast, so each call spans a wait between OFFHOOK and
        // IDLE, and costTime is later checked against the stored start and end.
        TestSupport.idle(2000);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * Returns the stored rows. The first test finds the later call at index 0, so the newest
     * record comes first.
     */
    private List<Record> records() {
        return RecordDao.getInstance().getAllRecord();
    }

    /**
     * Views added through the WindowManager; the confirm window after a call is found here, and an
     * empty list means no window is open.
     */
    private static List<View> windows() {
        WindowManager wm = (WindowManager) TestSupport.app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    @Test
    public void incomingAndOutgoingCallsAreRecorded() {
        incoming("13800138000");
        // The test expects notification id 100 only while a call lasts and id 101 once it has
        // ended.
        assertNotNull(shadowOf(notifications).getNotification(100));
        hangUp();
        assertNull(shadowOf(notifications).getNotification(100));
        assertNotNull(shadowOf(notifications).getNotification(101));
        outgoing("10086");
        hangUp();

        // Index 0 is the later outgoing call and index 1 the incoming one, so the expected type 1
        // - i gives 1 for outgoing and 0 for incoming.
        List<Record> rows = records();
        assertEquals(2, rows.size());
        String[] numbers = {"10086", "13800138000"};
        for (int i = 0; i < 2; i++) {
            Record r = rows.get(i);
            assertEquals(numbers[i], r.number);
            assertEquals(1 - i, r.type);
            // startTime and endTime are stored as strings of epoch milliseconds.
            long start = Long.parseLong(r.startTime);
            // fileName is the number, the start time as yyyyMMddHHmmss and the type, joined by
            // underscores: for the outgoing row it begins "10086_" and ends "_1".
            assertEquals(r.number + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(start)) + "_" + r.type, r.fileName);
            assertEquals(Long.parseLong(r.endTime) - start, r.costTime);
        }
        // With the default preferences, neither call leaves a window behind.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void tappingTheRecordingNotificationEndsTheRecording() throws Exception {
        incoming("13800138000");
        // The content intent of the recording notification (id 100) is fired while the call is
        // still off hook.
        PendingIntent tap = shadowOf(notifications).getNotification(100).contentIntent;
        tap.send();
        TestSupport.idle(10);
        TestSupport.services();
        // Tapping saves the record at once, and the later hang-up adds no second row.
        assertEquals(1, records().size());
        hangUp();
        assertEquals(1, records().size());
    }

    @Test
    public void confirmWindowCancelDeletesAndSaveKeeps() {
        // Notifications off and confirm on, so hang-up shows a window instead of notification 101.
        prefs.enableNotification(false);
        prefs.enableConfirm(true);
        incoming("13800138000");
        hangUp();
        assertNull(shadowOf(notifications).getNotification(101));
        View window = windows().get(0);
        // 3500 ms after hang-up, the tip holds the auto-save text formatted with 7.
        TestSupport.idle(3500);
        assertEquals(String.format(TestSupport.app().getString(R.string.second_auto_save_record), 7), ((TextView) window.findViewById(R.id.tv_tips)).getText().toString());
        // Cancel drops the recording and removes the window; Save on the next call keeps it.
        window.findViewById(R.id.btn_cancel).performClick();
        assertTrue(records().isEmpty());
        assertTrue(windows().isEmpty());

        outgoing("10086");
        hangUp();
        windows().get(0).findViewById(R.id.btn_save).performClick();
        assertEquals(1, records().size());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void blackAndWhiteListsDecideWhatIsRecorded() {
        // 10010 is saved to list 0 and 95555 to list 1. SettingsTest shows that the white-list
        // choice sets intercept type 1 and that the black list reads type 0.
        InterceptDao.getInstance().saveIntercept("10010", 0);
        InterceptDao.getInstance().saveIntercept("95555", 1);
        prefs.enableIntercept(true);
        // With type 0 only one of the two calls is recorded: 10010, on list 0, is left out.
        prefs.setInterceptType(0);
        incoming("10010");
        hangUp();
        incoming("95555");
        hangUp();
        assertEquals(1, records().size());

        // With type 1 only numbers on list 1 are recorded, so 10086 is left out and 95555 becomes
        // the newest row.
        prefs.setInterceptType(1);
        outgoing("10086");
        hangUp();
        outgoing("95555");
        hangUp();
        assertEquals(2, records().size());
        assertEquals("95555", records().get(0).number);

        // With intercept off, 10010 is recorded despite being on list 0, giving three rows.
        prefs.enableIntercept(false);
        incoming("10010");
        hangUp();
        assertEquals(3, records().size());
    }

    @Test
    public void sourceAndQualityFollowTheSettings() throws Exception {
        // The recorder is held in a private field, so it is read by reflection.
        Field recorder = RecordService.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        incoming("10086");
        // Default settings: the voice-call source and the AMR_NB encoder.
        ShadowMediaRecorder normal = shadowOf((MediaRecorder) recorder.get(TestSupport.service(RecordService.class)));
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, normal.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, normal.getAudioEncoder());
        hangUp();
        // Mode 1 switches the source to MIC and quality 1 switches the encoder to AMR_WB; the
        // field is read again after the second call has begun.
        prefs.setMode(1);
        prefs.setQuality(1);
        incoming("10086");
        ShadowMediaRecorder high = shadowOf((MediaRecorder) recorder.get(TestSupport.service(RecordService.class)));
        assertEquals(MediaRecorder.AudioSource.MIC, high.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, high.getAudioEncoder());
        hangUp();
    }

    @Test
    public void foregroundSwitchMovesTheServiceInAndOut() {
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Switch foreground = (Switch) screen.findViewById(R.id.sw_foreground);
        // The foreground switch is on by default. Turning it off clears the preference and makes
        // the service leave the foreground; turning it back on restores the foreground with
        // notification id 104.
        assertTrue(foreground.isChecked());
        foreground.setChecked(false);
        TestSupport.services();
        assertFalse(prefs.isForegroundEnable());
        assertTrue(shadowOf(TestSupport.service(RecordService.class)).isForegroundStopped());
        foreground.setChecked(true);
        TestSupport.services();
        assertFalse(shadowOf(TestSupport.service(RecordService.class)).isForegroundStopped());
        assertEquals(104, shadowOf(TestSupport.service(RecordService.class)).getLastForegroundNotificationId());
    }

    @Test
    public void confirmScreenKeepsTheSwitch() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // ConfirmActivity is built from the intent that SettingsActivity started, so the row's
        // navigation is tested along with the switch.
        settings.findViewById(R.id.rl_confirm).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, next).setup().get();
        ((Switch) confirm.findViewById(R.id.sw_confirm)).setChecked(true);
        assertTrue(prefs.isConfirmEnable());
        // A fresh ConfirmActivity reads the saved value back into its switch.
        ConfirmActivity again = Robolectric.buildActivity(ConfirmActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.sw_confirm)).isChecked());
    }
}
