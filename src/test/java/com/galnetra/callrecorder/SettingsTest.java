/*
 * Walks the settings screens as a user would. open clicks a view, takes the Intent that
 * Robolectric recorded as the next started activity, checks its target and builds that activity
 * from it, so each test proves the navigation as well. Results from child screens are fed back
 * with receiveResult. Saved values are read through PreferenceHelper or InterceptDao and then from
 * a freshly built screen. draw turns cell indices into a touch gesture for the lock-pattern view,
 * and error reads an EditText's validation message.
 */
package com.galnetra.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnetra.callrecorder.activitys.FindPwdActivity;
import com.galnetra.callrecorder.activitys.FolderActivity;
import com.galnetra.callrecorder.activitys.InterceptActivity;
import com.galnetra.callrecorder.activitys.InterceptAddActivity;
import com.galnetra.callrecorder.activitys.InterceptListActivity;
import com.galnetra.callrecorder.activitys.LockPatternActivity;
import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.activitys.NotificationsActivity;
import com.galnetra.callrecorder.activitys.RecordSettingsActivity;
import com.galnetra.callrecorder.activitys.SecurityActivity;
import com.galnetra.callrecorder.activitys.SettingsActivity;
import com.galnetra.callrecorder.activitys.StartActivity;
import com.galnetra.callrecorder.activitys.StorageActivity;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.DatabaseHelper;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.model.InterceptItem;
import com.galnetra.callrecorder.utils.FileUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub's screens, each reached from SettingsActivity as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reads back what the screens save, and seeds a password before some tests.
     */
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        PhoneData.install();
        prefs = new PreferenceHelper(TestSupport.app());
    }

    /** Clicks a view and opens the screen it starts, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        from.findViewById(id).performClick();
        // idle(100) runs before the started intent is read, and the target's class name is checked
        // before the activity is built.
        TestSupport.idle(100);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** Draws a pattern over the 3x3 cells numbered 0 to 8, row by row. */
    private static void draw(View pattern, int... cells) {
        // Cell n is column n % 3 and row n / 3, touched at its centre: with a 300 px view, cell 5
        // is at x = 2.5 × 100 and y = 1.5 × 100.
        float cell = pattern.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * cell, y = (cells[i] / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are 50 ms apart, with ACTION_UP 10 ms after the last cell; idle(1100)
            // afterwards lets the view finish handling the pattern.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
            if (i == cells.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        TestSupport.idle(1100);
    }

    @Test
    public void recordSettingsAreSavedAndShownAgain() {
        // High quality and mic store 1 for quality and mode; spinner position 2 stores a filter
        // time of 30.
        RecordSettingsActivity screen = open(settings(), R.id.rl_record, RecordSettingsActivity.class);
        ((RadioButton) screen.findViewById(R.id.rb_high)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.rb_mic)).setChecked(true);
        ((Switch) screen.findViewById(R.id.sw_filter_time)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.sp_time)).setSelection(2);
        assertEquals(1, prefs.getQuality());
        assertEquals(1, prefs.getMode());
        assertTrue(prefs.isFilterEnable());
        assertEquals(30, prefs.getFilterTime());

        // A new instance must show every saved choice, including rb_normal left unchecked.
        RecordSettingsActivity again = Robolectric.buildActivity(RecordSettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_high)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.rb_normal)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_mic)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_filter_time)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_time)).getSelectedItemPosition());
    }

    /** Ticks the rows showing these numbers in InterceptAddActivity and saves, returning to the list. */
    private static void add(InterceptListActivity list, int button, String... numbers) {
        InterceptAddActivity add = open(list, button, InterceptAddActivity.class);
        ListView rows = (ListView) add.findViewById(R.id.lv_add);
        // Only child views are searched, so a number must be among the rows laid out on screen to
        // be ticked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            for (String number : numbers) {
                if (number.equals(((TextView) row.findViewById(R.id.tv_number)).getText().toString())) {
                    rows.performItemClick(row, i, i);
                }
            }
        }
        add.findViewById(R.id.btn_finish).performClick();
        TestSupport.idle(100);
        assertTrue(add.isFinishing());
        // The finished screen's result code is handed to the list, as returning to it would, so
        // the list reloads.
        shadowOf(list).receiveResult(new Intent(list, InterceptAddActivity.class), shadowOf(add).getResultCode(), null);
    }

    @Test
    public void interceptModeAndListsAddAndRemove() {
        InterceptActivity intercept = open(settings(), R.id.rl_intercept, InterceptActivity.class);
        ((Switch) intercept.findViewById(R.id.sw_intercept)).setChecked(true);
        // Choosing the white-list row sets intercept type 1.
        intercept.findViewById(R.id.rl_enable_white).performClick();
        assertTrue(prefs.isInterceptEnable());
        assertEquals(1, prefs.getInterceptType());
        assertTrue(((RadioButton) intercept.findViewById(R.id.rb_white)).isChecked());

        InterceptListActivity black = open(intercept, R.id.rl_black, InterceptListActivity.class);
        // Both entries come from the black list screen, so both are stored as type 0, one added
        // from contacts and one from call logs.
        add(black, R.id.btn_add_contacts, "13900000000");
        add(black, R.id.btn_add_logs, "13700000000");
        ListView rows = (ListView) black.findViewById(R.id.lv_intercept);
        assertEquals(2, rows.getAdapter().getCount());
        // The first row carries a contact name; deleting it leaves 13700000000, so it was
        // 13900000000.
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("李四", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        first.findViewById(R.id.btn_delete).performClick();
        List<InterceptItem> left = InterceptDao.getInstance().getInterceptByType(0);
        assertEquals(1, left.size());
        assertEquals("13700000000", left.get(0).number);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(InterceptDao.getInstance().getInterceptByType(1).isEmpty());
        SQLiteDatabase db = DatabaseHelper.getInstance().getDB();
        // Checks by name that the intercept index exists in sqlite_master.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='index' AND name=?", new String[]{"udx_intercept_number_type"}));
        db.close();
    }

    @Test
    public void notificationSwitchesAreSavedAndSoundFollowsThem() {
        NotificationsActivity screen = open(settings(), R.id.rl_notification, NotificationsActivity.class);
        ((CheckBox) screen.findViewById(R.id.cb_vibrate)).setChecked(true);
        ((Switch) screen.findViewById(R.id.sw_notifications)).setChecked(false);
        assertFalse(prefs.isNotificationEnable());
        assertTrue(prefs.isVibrateEnable());
        assertFalse(screen.findViewById(R.id.cb_sound).isEnabled());
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.sw_notifications)).isChecked());
        assertFalse(again.findViewById(R.id.cb_sound).isEnabled());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_vibrate)).isChecked());
    }

    @Test
    public void storageShowsSizeAndKeepsTheChosenFolder() throws Exception {
        new File(Constants.FILE_PATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Constants.FILE_PATH, "a"))) {
            // 3 × 1024 bytes in FILE_PATH is shown as "3KB".
            out.write(new byte[3 * 1024]);
        }
        StorageActivity storage = open(settings(), R.id.rl_storage, StorageActivity.class);
        assertEquals("3KB", ((TextView) storage.findViewById(R.id.tv_size)).getText().toString());
        // The default path is shown as the sdcard label followed by /CallRecorder.
        assertEquals(storage.getString(R.string.sdcard) + "/CallRecorder", ((TextView) storage.findViewById(R.id.tv_path)).getText().toString());

        FolderActivity folder = open(storage, R.id.rl_folder, FolderActivity.class);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) folder.findViewById(R.id.rv_folders);
        int listed = rows.getAdapter().getItemCount();
        folder.findViewById(R.id.btn_add).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The new folder appears only after idle, since the reload reaches the list on the main
        // thread.
        input.getInputEditText().setText("Calls");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(listed, rows.getAdapter().getItemCount()); // the reload reaches the list on the main thread
        TestSupport.idle(500);
        assertEquals(listed + 1, rows.getAdapter().getItemCount());
        // The radio is clicked on the row whose name is Calls; only laid-out rows are searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Calls".equals(((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString())) {
                row.findViewById(R.id.rb_radio).performClick();
            }
        }
        // OK asks for confirmation; accepting stores the folder's absolute path under external
        // storage and finishes the screen.
        folder.findViewById(R.id.btn_ok).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(folder.isFinishing());
        String chosen = new File(android.os.Environment.getExternalStorageDirectory(), "Calls").getAbsolutePath();
        assertEquals(chosen, prefs.getRecordFolder());
        // Both the result code and the result intent are passed back, and the storage screen then
        // shows /Calls.
        shadowOf(storage).receiveResult(new Intent(storage, FolderActivity.class), shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
        assertEquals(storage.getString(R.string.sdcard) + "/Calls", ((TextView) storage.findViewById(R.id.tv_path)).getText().toString());
    }

    @Test
    public void changePasswordChecksThenLogsInWithTheNewOne() {
        prefs.setPwd(SecurityUtils.encode("1234"));
        SecurityActivity security = open(settings(), R.id.rl_security, SecurityActivity.class);
        View panel = security.findViewById(R.id.ll_pwd);
        // Each click toggles the change-password panel: visible, hidden, visible; frames(600)
        // gives each toggle time to finish.
        for (int visibility : new int[]{View.VISIBLE, View.GONE, View.VISIBLE}) {
            security.findViewById(R.id.rl_change_pwd).performClick();
            TestSupport.frames(security, 600);
            assertEquals(visibility, panel.getVisibility());
        }
        // Each try fails at a different field: a wrong old password ("0000") flags the old field,
        // a new password that is too short ("12") flags the new field, and a mismatched
        // confirmation flags the confirm field, so error i sits on field i.
        String[][] tries = {{"0000", "5678", "5678"}, {"1234", "12", "12"}, {"1234", "5678", "5679"}};
        int[] fields = {R.id.et_pwd_old, R.id.et_pwd, R.id.et_pwd_confirm};
        int[] errors = {R.string.input_right_old_pwd, R.string.pwd_at_least_four, R.string.input_same_pwd};
        for (int i = 0; i < tries.length; i++) {
            for (int f = 0; f < 3; f++) ((EditText) security.findViewById(fields[f])).setText(tries[i][f]);
            security.findViewById(R.id.btn_finish).performClick();
            assertEquals(security.getString(errors[i]), error(security, fields[i]));
        }
        // None of the failed tries changed the stored password.
        assertEquals(SecurityUtils.encode("1234"), prefs.getPwd());

        ((EditText) security.findViewById(R.id.et_pwd_confirm)).setText("5678");
        security.findViewById(R.id.btn_finish).performClick();
        assertEquals(security.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
        // The screen finishes after idle(1100) and restarts StartActivity, where the new password
        // opens MainActivity.
        TestSupport.idle(1100);
        assertTrue(security.isFinishing());
        Intent restart = shadowOf(security).getNextStartedActivity();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        ((EditText) start.findViewById(R.id.et_pwd)).setText("5678");
        start.findViewById(R.id.btn_login).performClick();
        TestSupport.idle(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockPatternIsConfirmedThenAskedAtStart() {
        prefs.setPwd(SecurityUtils.encode("1234"));
        SecurityActivity security = open(settings(), R.id.rl_security, SecurityActivity.class);
        security.findViewById(R.id.rl_lock_pattern).performClick();
        Intent patternIntent = shadowOf(security).getNextStartedActivity();
        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, patternIntent).setup().get();
        View lp = pattern.findViewById(R.id.lp_view);
        TextView tips = (TextView) pattern.findViewById(R.id.tv_tips);
        // Three cells are too short; four cells ask for the pattern again; a different second
        // pattern is rejected and nothing is stored.
        draw(lp, 0, 1, 2);
        assertEquals(pattern.getString(R.string.pattern_too_short), tips.getText().toString());
        draw(lp, 0, 1, 2, 5);
        assertEquals(pattern.getString(R.string.draw_pattern_again), tips.getText().toString());
        draw(lp, 0, 1, 2, 4);
        assertEquals(pattern.getString(R.string.pattern_not_same), tips.getText().toString());
        assertNull(prefs.getPatternPwd());
        // After a mismatch, the next drawing counts as a first entry, so the same pattern is drawn
        // twice to store it and finish.
        draw(lp, 0, 1, 2, 5);
        draw(lp, 0, 1, 2, 5);
        assertTrue(pattern.isFinishing());
        assertTrue(prefs.getPatternPwd() != null);
        // RESULT_OK turns the pattern switch on without starting another screen.
        shadowOf(security).receiveResult(patternIntent, Activity.RESULT_OK, null);
        assertTrue(((Switch) security.findViewById(R.id.sw_lock_pattern)).isChecked());
        assertNull(shadowOf(security).getNextStartedActivity());
        ((Switch) security.findViewById(R.id.sw_pwd)).setChecked(false);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.lock_pattern_view).getVisibility());
        // A wrong pattern starts nothing; the stored pattern opens MainActivity.
        draw(start.findViewById(R.id.lp_view), 0, 3, 6, 7);
        assertNull(shadowOf(start).getNextStartedActivity());
        draw(start.findViewById(R.id.lp_view), 0, 1, 2, 5);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingThePatternScreenEarlyStoresNothing() {
        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        // A single drawing only reaches the confirm step, so backing out leaves the pattern unset.
        draw(pattern.findViewById(R.id.lp_view), 0, 1, 2, 5);
        pattern.findViewById(R.id.btn_back).performClick();
        assertTrue(pattern.isFinishing());
        assertNull(prefs.getPatternPwd());
    }

    @Test
    public void findPasswordOnlyExplains() {
        prefs.setPwd(SecurityUtils.encode("1234"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Both StartActivity and the security screen open FindPwdActivity, which only shows its
        // tips; the password stays stored and enabled.
        FindPwdActivity help = open(start, R.id.tv_find_pwd, FindPwdActivity.class);
        assertEquals(help.getString(R.string.find_pwd_tips), ((TextView) help.findViewById(R.id.tv_tips)).getText().toString());
        SecurityActivity security = open(settings(), R.id.rl_security, SecurityActivity.class);
        open(security, R.id.rl_find_pwd, FindPwdActivity.class);
        assertEquals(SecurityUtils.encode("1234"), prefs.getPwd());
        assertTrue(prefs.isPwdEnable());
    }

    @Test
    public void backAndRightSwipeCloseTheScreens() {
        StorageActivity storage = open(settings(), R.id.rl_storage, StorageActivity.class);
        // The back button finishes a settings screen.
        storage.findViewById(R.id.btn_back).performClick();
        assertTrue(storage.isFinishing());
        SettingsActivity hub = settings();
        long t = SystemClock.uptimeMillis();
        // A rightward drag from x 20 to x 300 with only 10 px of vertical drift also finishes the
        // hub.
        hub.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        hub.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 305, 0));
        hub.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 310, 0));
        assertTrue(hub.isFinishing());
    }
}
