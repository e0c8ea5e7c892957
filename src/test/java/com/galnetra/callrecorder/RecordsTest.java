/*
 * Tests the main screen's record list against a seeded database. setUp stores six records for
 * three numbers, installs phone data and starts a local CloudServer, whose upload URL is written
 * to the "settings" preferences so that uploads from favouring and sharing land in a temporary
 * directory the tests can read. Each test launches MainActivity, acts through clicks, dialog items
 * and events, and reads back row text, database flags, started intents and the PlayAudioService.
 * tearDown stops the server and restores the default time zone, which one test changes.
 */
package com.galnetra.callrecorder;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnetra.callrecorder.activitys.MainActivity;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.DatabaseHelper;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.event.RecordChangeEvent;
import com.galnetra.callrecorder.event.ToolbarState;
import com.galnetra.callrecorder.fragments.RecordsActionBarFragment;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.service.PlayAudioService;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import cloud.CloudServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's records: list, contacts menu, sorting, the row menu, playback and multi-select. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RecordsTest {
    /**
     * One hour in milliseconds; record start times are offsets from now in these units.
     */
    private static final long HOUR = 3600_000L;
    private static final String A = "13800138000", B = "10086", C = "13912345678";

    /**
     * The player instance returned by TestSupport.phone; playback tests read its state directly.
     */
    private PlayAudioService player;
    private CloudServer cloud;
    private MainActivity main;
    private final List<Record> records = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        player = TestSupport.phone();
        PhoneData.install();
        // The upload URL is built from cloud.port(), so it follows whatever port the server
        // reports.
        cloud = new CloudServer(0, Files.createTempDirectory("cloud").toFile());
        TestSupport.app().getSharedPreferences("settings", 0).edit()
                .putString("cloud_url", "http://localhost:" + cloud.port() + "/upload").commit();
        long now = System.currentTimeMillis();
        // A has three records, B two, C one; the newest is last.
        String[] numbers = {A, B, A, C, B, A};
        int[] costs = {75_000, 20_000, 5_000, 120_000, 40_000, 10_000};
        for (int i = 0; i < numbers.length; i++) {
            records.add(TestSupport.record(numbers[i], i % 2, now - (10 - i) * HOUR, costs[i]));
        }
    }

    @After
    public void tearDown() {
        cloud.stop();
        // Passing null resets the JVM default zone, undoing the change made in
        // playPauseResumeAndStop.
        TimeZone.setDefault(null);
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(2000) after setup lets the list load before a test reads rows.
        TestSupport.idle(2000);
    }

    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.rv_records);
    }

    private View row(int position) {
        // Only laid-out rows have view holders; the tall screen in @Config lets all the seeded
        // rows lay out without scrolling.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The numbers of the listed rows, top to bottom. */
    private List<String> numbers() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            result.add(text(row(i), R.id.tv_record_number));
        }
        return result;
    }

    /** The contacts menu as ContactsFragment shows it (the sliding menu holds an inert copy beneath). */
    private View contactsMenu() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_contacts).getView();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row and picks an entry of its bottom menu (0 play, 1 dial, 2 share, 3 favourite, 4 delete). */
    private void rowMenu(int position, int which) {
        row(position).performClick();
        ListView items = dialog().getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        TestSupport.idle(100);
    }

    /**
     * Reads the row straight from t_record, because a deleted record keeps its row and only gets
     * is_delete set; the list alone cannot show this. Returns {favor, is_delete}.
     */
    private int[] flags(Record r) {
        Cursor c = DatabaseHelper.getInstance().getDB().rawQuery("SELECT favor, is_delete FROM t_record WHERE id=?", new String[]{r.id});
        c.moveToFirst();
        int[] result = {c.getInt(0), c.getInt(1)};
        c.close();
        return result;
    }

    @Test
    public void listShowsRecordsNewestFirstWithNames() throws Exception {
        // With record 3 (C) deleted, the newest-first list is records 5, 4, 2, 1, 0, which is A,
        // B, A, B, A; row 4 is record 0, whose 75_000 ms shows as 01:15.
        RecordDao.getInstance().deleteRecord(records.get(3).id, true);
        launch();
        assertEquals(Arrays.asList(A, B, A, B, A), numbers());
        assertEquals(View.GONE, main.findViewById(R.id.rl_no_record).getVisibility());
        assertEquals("中国移动", text(row(1), R.id.tv_record_name));
        // B's name is checked at once, while A's name at row 0 arrives later, so it is polled.
        assertTrue(TestSupport.waitFor(() -> "张三".equals(text(row(0), R.id.tv_record_name))));
        assertEquals("01:15", text(row(4), R.id.tv_record_cost_time));
    }

    @Test
    public void emptyListShowsNoRecord() {
        for (Record r : records) RecordDao.getInstance().deleteRecord(r.id, true);
        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_record).getVisibility());
    }

    @Test
    public void contactsMenuCountsRanksAndFilters() throws Exception {
        // Favours record 1 (a B call), so the favourite count becomes 1.
        RecordDao.getInstance().favorRecord(records.get(1).id, true);
        launch();
        main.findViewById(R.id.iv_indicator).performClick();
        // Contacts are ranked by record count: A, with 3, comes first and gets the rank_1
        // drawable; the all count is 6.
        TestSupport.idle(1500);
        RecyclerView contacts = (RecyclerView) contactsMenu().findViewById(R.id.rv_contacts);
        View first = contacts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(A, text(first, R.id.tv_record_number));
        assertEquals("3", text(first, R.id.tv_count));
        assertEquals(R.drawable.rank_1, shadowOf(((android.widget.ImageView) first.findViewById(R.id.iv_rank)).getDrawable()).getCreatedFromResId());
        assertEquals("6", text(contactsMenu(), R.id.tv_all_count));
        assertEquals("1", text(contactsMenu(), R.id.tv_favorite_count));

        // Contact 1 is B, so the list shrinks to B's two rows; the favourite filter then leaves
        // only record 1.
        contacts.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(B, B), numbers());
        contactsMenu().findViewById(R.id.rl_favorite).performClick();
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(B), numbers());
        contactsMenu().findViewById(R.id.rl_all).performClick();
        TestSupport.idle(1000);
        assertEquals(6, numbers().size());

        // Contact 2 is C. The first back press closes the menu and the second clears the filter,
        // bringing back all six rows.
        contacts.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestSupport.idle(1000);
        assertEquals(Arrays.asList(C), numbers());
        main.onBackPressed(); // closes the menu
        main.onBackPressed(); // clears the filter
        TestSupport.idle(1000);
        assertEquals(6, numbers().size());

        // A fourth number appears only after the change event. Right after posting, the count is
        // still 3, and the new count shows after idle.
        TestSupport.record("13500000000", 0, System.currentTimeMillis(), 1000);
        EventBus.getDefault().post(new RecordChangeEvent());
        assertEquals(3, contacts.getAdapter().getItemCount()); // the reload reaches the list on the main thread
        TestSupport.idle(100);
        assertEquals(4, contacts.getAdapter().getItemCount());
    }

    @Test
    public void sortsByLengthAndTimeAndRefreshes() throws Exception {
        launch();
        RecordsActionBarFragment bar = (RecordsActionBarFragment) main.getSupportFragmentManager().findFragmentById(R.id.top_frame);
        // The popup is inflated only to obtain the sort MenuItems, which are passed straight to
        // the fragment's handler.
        PopupMenu popup = new PopupMenu(main, main.findViewById(R.id.iv_sort));
        popup.getMenuInflater().inflate(R.menu.menu_sort, popup.getMenu());
        bar.onOptionsItemSelected(popup.getMenu().findItem(R.id.action_length));
        TestSupport.idle(100);
        // Length sort is longest first: C 120 s, A 75 s, B 40 s, B 20 s, A 10 s, A 5 s.
        assertEquals(Arrays.asList(C, A, B, B, A, A), numbers());
        bar.onOptionsItemSelected(popup.getMenu().findItem(R.id.action_time));
        TestSupport.idle(100);
        // Time sort is newest first: records 5 down to 0, which is A, B, C, A, B, A.
        assertEquals(Arrays.asList(A, B, C, A, B, A), numbers());

        TestSupport.record(C, 1, System.currentTimeMillis(), 1000);
        // The pull gesture itself belongs to SwipeRefreshLayout; hand its listener the refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srl_record))).onRefresh();
        assertEquals(6, list().getAdapter().getItemCount()); // the reload reaches the list on the main thread
        TestSupport.idle(1500);
        assertEquals(7, numbers().size());
        assertEquals(C, numbers().get(0));
    }

    @Test
    public void rowMenuDialsSharesAndUploads() throws Exception {
        launch();
        // Row 1 is record 4 (B); menu entry 1 starts ACTION_DIAL with a tel: URI.
        rowMenu(1, 1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + B, dial.getDataString());

        // Sharing copies the file into SHARE_PATH as the contact name, an underscore, the fileName
        // and ".3gp", and starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying that
        // copy.
        rowMenu(1, 2);
        Record shared = records.get(4);
        File copy = new File(Constants.SHARE_PATH, "中国移动_" + shared.fileName + ".3gp");
        assertTrue(copy.exists());
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        TestSupport.services();
        // The uploaded file must match the recording in FILE_PATH byte for byte.
        File uploaded = cloud.file(2, shared.fileName);
        byte[] source = Files.readAllBytes(new File(Constants.FILE_PATH, shared.fileName).toPath());
        // The server creates the file before it has written it, so wait for the whole upload.
        assertTrue(TestSupport.waitFor(() -> uploaded.exists() && Arrays.equals(source, Files.readAllBytes(uploaded.toPath()))));
    }

    @Test
    public void favouriteIsUploadedAndProtectedFromDelete() throws Exception {
        launch();
        Record newest = records.get(5);
        // Favouring row 0 (record 5) sets favor to 1 and uploads the file to the server.
        rowMenu(0, 3);
        assertEquals(1, flags(newest)[0]);
        TestSupport.services();
        assertTrue(TestSupport.waitFor(cloud.file(3, newest.fileName)::exists));

        // Confirming delete on a favourite in the full list leaves is_delete at 0 and all six rows
        // in place.
        rowMenu(0, 4);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, flags(newest)[1]);
        assertEquals(6, numbers().size());

        // Two taps on the avatar of row 1 (record 4) set and then clear its favor flag.
        row(1).findViewById(R.id.iv_thumb).performClick(); // the avatar favours too
        assertEquals(1, flags(records.get(4))[0]);
        row(1).findViewById(R.id.iv_thumb).performClick();
        assertEquals(0, flags(records.get(4))[0]);
        TestSupport.idle(100);

        // Inside the favourite filter, the same confirmed delete does set is_delete on record 5.
        contactsMenu().findViewById(R.id.rl_favorite).performClick();
        TestSupport.idle(1000);
        rowMenu(0, 4);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle(100);
        assertEquals(1, flags(newest)[1]);
    }

    @Test
    public void playPauseResumeAndStop() throws Exception {
        // At a half-hour offset, a length formatted as a local clock time would be wrong, so 02:00
        // and 00:03 show that durations are formatted as lengths.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
        launch();
        // Row 2 is record 3, C's 120_000 ms call; the total also shows in the foreground
        // notification's view.
        rowMenu(2, 0); // C, 2 minutes
        assertTrue(player.isPlaying());
        assertEquals("02:00", text(main.findViewById(R.id.rl_bottom), R.id.tv_total_time));
        assertEquals("02:00", text(shadowOf(player).getLastForegroundNotification().contentView.apply(TestSupport.app(), null), R.id.tv_total_time));
        TestSupport.idle(3000);
        assertEquals("00:03", text(main.findViewById(R.id.rl_bottom), R.id.tv_current_time));

        // Pausing and resuming keeps the position at 3 s; the other row's 10_000 ms record then
        // starts from 0.
        row(2).findViewById(R.id.rl_right).performClick(); // the same row pauses
        assertFalse(player.isPlaying());
        main.findViewById(R.id.btn_play).performClick(); // the bar resumes it
        assertTrue(player.isPlaying());
        assertEquals(3, player.getCurrentTime() / 1000);

        row(0).findViewById(R.id.rl_right).performClick(); // another row starts from the beginning
        assertEquals(10_000, player.getDurationTime());
        assertEquals(0, player.getCurrentTime());

        // The stop action is handed straight to onStartCommand; the bar resets to 00:00 and the
        // service leaves the foreground.
        Intent stop = new Intent(main, PlayAudioService.class).setAction("com.galnetra.callrecorder2.action.PLAY_STOP");
        player.onStartCommand(stop, 0, 2);
        TestSupport.idle(100);
        assertFalse(player.isPlaying());
        assertEquals("00:00", text(main.findViewById(R.id.rl_bottom), R.id.tv_total_time));
        assertTrue(shadowOf(player).isForegroundStopped());
    }

    /**
     * EventBus calls onEvent on registered subscribers, so states records each toolbar visibility
     * change in order.
     */
    public static class Bars {
        final List<Boolean> states = new ArrayList<>();
        public void onEvent(ToolbarState state) { states.add(state.visible); }
    }

    @Test
    public void playBarSeeksAndBarsHideOnScroll() throws Exception {
        // Twenty extra 60 s C records, a few milliseconds apart and all newer than the seeds, make
        // the list long enough to scroll, and one of them sits at row 0.
        for (int i = 0; i < 20; i++) TestSupport.record(C, 0, System.currentTimeMillis() - i, 60_000);
        launch();
        rowMenu(0, 0);
        View slider = main.findViewById(R.id.sb_play_progress);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // A tap at the slider's horizontal middle is expected to seek to a position within 10 of
        // 50.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y, 0));
        TestSupport.idle(500);
        assertTrue(Math.abs(player.getPosition() - 50) <= 10);

        Bars bars = new Bars();
        EventBus.getDefault().register(bars);
        // Scrolling down 300 px hides the bars and scrolling back shows them, and exactly these
        // two events arrive.
        list().scrollBy(0, 300);
        TestSupport.frames(main, 1000);
        list().scrollBy(0, -300);
        TestSupport.frames(main, 1000);
        EventBus.getDefault().unregister(bars);
        assertEquals(Arrays.asList(false, true), bars.states);
    }

    @Test
    public void multiSelectExportsSharesAndDeletes() throws Exception {
        // Record 0 is favoured so the final select-all delete has something it must keep.
        RecordDao.getInstance().favorRecord(records.get(0).id, true);
        launch();
        // A long press enters multi-select; the header checkbox ticks every row.
        row(0).performLongClick();
        TestSupport.idle(500);
        View top = main.findViewById(R.id.top_frame);
        ((CheckBox) top.findViewById(R.id.cb_checkbox)).setChecked(true);
        top.findViewById(R.id.btn_export).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle(500);
        String folder = new PreferenceHelper(main).getRecordFolder();
        // Export writes each file under the record folder, in a subfolder named after the contact
        // or, with no name, the number (C), as fileName plus ".3gp".
        assertTrue(new File(folder, "中国移动/" + records.get(1).fileName + ".3gp").exists());
        assertTrue(new File(folder, "张三/" + records.get(0).fileName + ".3gp").exists());
        assertTrue(new File(folder, C + "/" + records.get(3).fileName + ".3gp").exists());

        // This new selection holds only row 0 (record 5, A), so the delete leaves B, C, A, B, A.
        row(0).performLongClick(); // a new entry starts with only the pressed row ticked
        TestSupport.idle(500);
        top.findViewById(R.id.btn_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle(500);
        assertEquals(Arrays.asList(B, C, A, B, A), numbers());

        row(0).performLongClick();
        TestSupport.idle(500);
        ((CheckBox) top.findViewById(R.id.cb_checkbox)).setChecked(true);
        top.findViewById(R.id.btn_share).performClick();
        TestSupport.idle(500);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // All five remaining rows are shared as one ACTION_SEND_MULTIPLE.
        assertEquals(5, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        row(0).performLongClick();
        TestSupport.idle(500);
        ((CheckBox) top.findViewById(R.id.cb_checkbox)).setChecked(true);
        top.findViewById(R.id.btn_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle(500);
        // Select-all delete removes everything except favoured record 0.
        assertEquals(Arrays.asList(A), numbers()); // the favourite is kept

        row(0).performLongClick();
        TestSupport.idle(500);
        top.findViewById(R.id.btn_back).performClick();
        TestSupport.idle(500);
        // Leaving multi-select brings the normal header back, with its indicator.
        assertNotNull(top.findViewById(R.id.iv_indicator));
    }

    @Test
    public void ageFilterHidesOldRecords() throws Exception {
        // A C record from 10 days ago falls outside a 7-day filter; the seeds are at most 10 hours
        // old, so 6 rows show.
        TestSupport.record(C, 0, System.currentTimeMillis() - 10 * 24 * HOUR, 1000);
        PreferenceHelper prefs = new PreferenceHelper(TestSupport.app());
        prefs.enableFilter(true);
        prefs.setFilterTime(7);
        launch();
        assertEquals(6, numbers().size());
        // Raising the filter to 30 days and reloading through the all entry shows the old record
        // too, giving 7.
        prefs.setFilterTime(30);
        contactsMenu().findViewById(R.id.rl_all).performClick();
        TestSupport.idle(1000);
        assertEquals(7, numbers().size());
    }
}
