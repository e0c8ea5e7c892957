/*
 * Robolectric tests for three areas: importing an old database, the intro pages, and developer
 * push messages. setUp prepares the phone through TestSupport and stores the encoded password 1234
 * before every test. oldDatabase writes the legacy SQLite file and its audio files, field reads
 * private fields by reflection, background reads the intro's colour, and push broadcasts a message
 * and lets the looper run. Each test moves between screens by building the next activity from the
 * intent the previous one recorded.
 */
package com.galnetra.callrecorder;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.galnetra.callrecorder.activitys.AppIntroActivity;
import com.galnetra.callrecorder.activitys.FeedBackActivity;
import com.galnetra.callrecorder.activitys.ImportDataActivity;
import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.activitys.StartActivity;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.galnetra.callrecorder.view.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The import of an old database, the app intro and the developer's messages. */
@RunWith(RobolectricTestRunner.class)
public class ImportIntroMessagesTest {
    private PreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.phone();
        prefs = new PreferenceHelper(TestSupport.app());
        prefs.setPwd(SecurityUtils.encode("1234"));
    }

    /** An old record.db where StartActivity looks for it; returns the audio files it names. */
    private static File[] oldDatabase() throws Exception {
        File sdcard = Environment.getExternalStorageDirectory();
        File folder = new File(sdcard, "Android/data/com.galnetra.callrecorder/database");
        folder.mkdirs();
        // Two small audio files whose content is their own name, so they exist and are not empty;
        // their paths go into the first two record rows.
        File[] audio = {new File(sdcard, "old/a.amr"), new File(sdcard, "old/b.amr")};
        audio[0].getParentFile().mkdirs();
        for (File f : audio) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(f.getName().getBytes("UTF-8"));
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(folder, "record.db"), null);
        db.execSQL("CREATE TABLE t_record (_id INTEGER PRIMARY KEY, name TEXT, path TEXT, type INTEGER, number TEXT, time TEXT, cost TEXT)");
        // Each record row holds a name carrying a yyyyMMddHHmm stamp, a path, a type, a number, a
        // time of day and an mm:ss cost. The third row has an unparseable name and time and a path
        // to nothing, and the import test expects only two records to come out.
        db.execSQL("INSERT INTO t_record VALUES (1, 'rec_201501021030', ?, 0, '13800138000', '10:30:00', '02:05')", new Object[]{audio[0].getPath()});
        db.execSQL("INSERT INTO t_record VALUES (2, 'rec_201502031415', ?, 1, '10086', '14:15:09', '00:40')", new Object[]{audio[1].getPath()});
        db.execSQL("INSERT INTO t_record VALUES (3, 'rec_bad', '/none', 1, '10010', 'x', '00:01')");
        // One blacklist row and one whitelist row; after the import they are checked through
        // InterceptDao with modes 0 and 1 respectively.
        db.execSQL("CREATE TABLE t_blacklist (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        db.execSQL("INSERT INTO t_blacklist VALUES (1, 'a', '95555')");
        db.execSQL("CREATE TABLE t_whitelist (_id INTEGER PRIMARY KEY, name TEXT, number TEXT)");
        db.execSQL("INSERT INTO t_whitelist VALUES (1, 'b', '13900000000')");
        db.close();
        return audio;
    }

    /**
     * getDeclaredField looks only at the object's own class and not its superclasses, so the named
     * field must be declared on the concrete class.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void oldDatabaseIsImportedThenStartGoesOnAsUsual() throws Exception {
        File[] audio = oldDatabase();
        prefs.enablePwd(false); // no login asked: only the import opens
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the old database present and the password prompt off, StartActivity finishes at
        // once and hands over an intent whose count extra is 3, the number of record rows.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("count", 0));
        TestSupport.idle(1100);
        // After 1.1 seconds nothing more has been started, so the import intent stands in place of
        // the usual next screen.
        assertNull(shadowOf(start).getNextStartedActivity());
        ImportDataActivity importer = Robolectric.buildActivity(ImportDataActivity.class, next).setup().get();
        assertTrue(((TextView) importer.findViewById(R.id.tv_count)).getText().toString().contains("[3]"));

        importer.findViewById(R.id.btn_start).performClick();
        TestSupport.idle(500);
        ArcProgress arc = (ArcProgress) importer.findViewById(R.id.arc_progress);
        // The arc's progress and bottom text are read by reflection; 100 and the finish string
        // mean the import ran to the end and set the imported flag.
        assertEquals(100, field(arc, "mProgress"));
        assertEquals(importer.getString(R.string.import_finish), field(arc, "mBottomText"));
        assertTrue(prefs.isDataImport());

        List<Record> records = RecordDao.getInstance().getAllRecord();
        // Only two of the three rows are imported; index 0 holds the February record and index 1
        // the January one.
        assertEquals(2, records.size());
        Record first = records.get(1);
        assertEquals("13800138000", first.number);
        assertEquals(0, first.type);
        // The start time joins the name's digits with the seconds of the time column:
        // rec_201501021030 and 10:30:00 give 20150102103000, parsed in the default time zone.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20150102103000").getTime(), Long.parseLong(first.startTime));
        // A cost of 02:05 is 2 minutes 5 seconds, which is 125000 ms.
        assertEquals(125000, first.costTime);
        // The new file name is number_yyyyMMddHHmmss_type, and the audio is moved: it exists under
        // Constants.FILE_PATH and is gone from its old place.
        assertEquals("13800138000_20150102103000_0", first.fileName);
        assertTrue(new File(Constants.FILE_PATH, first.fileName).exists());
        assertFalse(audio[0].exists());
        // For the second record the seconds come from the time column, so 14:15:09 ends the stamp
        // in 141509.
        assertEquals("10086_20150203141509_1", records.get(0).fileName);
        assertTrue(InterceptDao.getInstance().isIntercept("95555", 0));
        assertTrue(InterceptDao.getInstance().isIntercept("13900000000", 1));

        // The same button now reads finish and leads back to StartActivity. This time
        // StartActivity does not finish at once, and after 1.1 seconds it opens MainActivity.
        Button finish = (Button) importer.findViewById(R.id.btn_start);
        assertEquals(importer.getString(R.string.finish), finish.getText().toString());
        finish.performClick();
        Intent back = shadowOf(importer).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), back.getComponent().getClassName());
        StartActivity again = Robolectric.buildActivity(StartActivity.class, back).setup().get();
        assertFalse(again.isFinishing());
        TestSupport.idle(1100);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static int background(AppIntroActivity intro) {
        // The intro background must be a ColorDrawable, or this cast throws.
        return ((ColorDrawable) intro.findViewById(R.id.rl_intro).getBackground()).getColor();
    }

    @Test
    public void introPagesColourTheScreenAndShowOncePerVersion() {
        // No intro has been marked as shown for this version yet, so the first MainActivity starts
        // AppIntroActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, next).setup().get();
        TestSupport.idle(100);
        assertEquals(ContextCompat.getColor(intro, R.color.m_light_blue), background(intro));
        // Each next click moves forward one page, and the second page colours the screen teal. Two
        // more clicks end the intro and mark it shown for the current version code, after which a
        // new MainActivity starts nothing.
        intro.findViewById(R.id.btn_next).performClick();
        TestSupport.idle(100);
        assertEquals(ContextCompat.getColor(intro, R.color.teal_500), background(intro));
        intro.findViewById(R.id.btn_next).performClick();
        intro.findViewById(R.id.btn_next).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(prefs.isIntroShow(AppUtils.getVersionCode(intro)));
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void introRecreatedKeepsThePageColour() {
        // recreate rebuilds the activity as a configuration change would, and the second page's
        // colour must still be showing afterwards.
        ActivityController<AppIntroActivity> controller = Robolectric.buildActivity(AppIntroActivity.class).setup();
        controller.get().findViewById(R.id.btn_next).performClick();
        controller.recreate();
        TestSupport.idle(100);
        AppIntroActivity intro = controller.get();
        assertEquals(ContextCompat.getColor(intro, R.color.teal_500), background(intro));
    }

    @Test
    public void skippingTheIntroMarksItShown() {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // Skipping from the first page marks the intro shown straight away, just as finishing it
        // does.
        assertFalse(prefs.isIntroShow(AppUtils.getVersionCode(intro)));
        intro.findViewById(R.id.btn_skip).performClick();
        assertTrue(intro.isFinishing());
        assertTrue(prefs.isIntroShow(AppUtils.getVersionCode(intro)));
    }

    /**
     * Sends the push message action with the text as an extra, then runs the looper for 10 ms so
     * the receiver handles it before the test checks anything.
     */
    private static void push(String message) {
        TestSupport.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        TestSupport.idle(10);
    }

    @Test
    public void developerMessagesAreKeptNotifiedAndListed() {
        push("第一条消息");
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the receiver's notification to be posted under id 105.
        assertNotNull(shadowOf(nm).getNotification(105));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(1000);
        // Opens feedback from the settings fragment hosted in fl_settings, then builds
        // FeedBackActivity from the intent that click recorded.
        main.getSupportFragmentManager().findFragmentById(R.id.fl_settings).getView().findViewById(R.id.rl_feedback).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) feedback.findViewById(R.id.lv_msg);
        assertEquals(1, list.getAdapter().getCount());
        // A second push while the feedback screen is open grows its list to two without reopening
        // it. The newest message is at list position 1, and preferences keep the first message at
        // index 0.
        push("第二条消息");
        assertEquals(2, list.getAdapter().getCount());
        View last = list.getAdapter().getView(1, null, list);
        assertEquals("第二条消息", ((TextView) last.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(2, prefs.getFeedbackMsgs().size());
        assertEquals("第一条消息", prefs.getFeedbackMsgs().get(0).msg);
        // Each row also shows a time, which must not be empty.
        assertFalse(((TextView) last.findViewById(R.id.tv_time)).getText().toString().isEmpty());
    }
}
