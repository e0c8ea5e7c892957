/*
 * Imports call records and block/allow list numbers from an older database whose path and row
 * count arrive as intent extras, showing progress on an arc. The start button runs
 * ImportRecordTask, which opens that database and moves each recording's audio file into
 * Constants.FILE_PATH under a new name. It saves a Record for each moved file, then copies the two
 * list tables through InterceptDao. A Handler carries stage labels from the background thread to
 * the arc, while publishProgress drives the percentage. Whatever the outcome, the import is then
 * marked done in preferences and the same button returns to StartActivity.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.utils.DensityUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.view.ArcProgress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ImportDataActivity extends BaseActivity implements View.OnClickListener {

    private static final int UPDATE_TXT = 0;
    private RecordDao mRecordDao;
    private ArcProgress mArcProgress;
    private PreferenceHelper mPreferenceHelper;
    private Button startBtn;
    private boolean importFinish;
    private String oldDbPath;
    /**
     * Created on the main thread, so messages sent from doInBackground update the arc's label on
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TXT:
                    mArcProgress.setBottomText(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        oldDbPath = getIntent().getStringExtra("db_path");
        mPreferenceHelper = new PreferenceHelper(this);
        mArcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        startBtn = (Button) findViewById(R.id.btn_start);
        mArcProgress.setProgress(0);
        mArcProgress.setBottomText(getString(R.string.import_prepare));
        findViewById(R.id.btn_start).setOnClickListener(this);
        mRecordDao = RecordDao.getInstance();
        setRecordCount();
        importFinish = false;
    }

    /**
     * The part of the formatted text between "[" and "]", brackets excluded, is drawn at 16sp in
     * red. The format string is expected to wrap the count in those brackets.
     */
    private void setRecordCount() {
        String str = String.format(getString(R.string.found_data_import), getRecordCount());
        Spannable span = new SpannableString(str);
        int start = str.indexOf("[") + 1;
        int end = str.indexOf("]");
        span.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(this, 16.0F)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.tv_count)).setText(span);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            // Before a run, the button starts the import and disables itself so it cannot start
            // twice. After the run it reads finish and returns to StartActivity, clearing
            // activities above it.
            if (importFinish) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                startBtn.setEnabled(false);
                new ImportRecordTask().execute(oldDbPath);
            }
        }
    }

    /**
     * 获取以前记录的数量
     */
    private int getRecordCount() {
        return getIntent().getIntExtra("count", 0);
    }

    /**
     * 开始导入数据
     */
    private class ImportRecordTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mArcProgress.setBottomText(getString(R.string.import_start));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Opened read-write from the path given in the "db_path" extra.
            SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(params[0], null, SQLiteDatabase.OPEN_READWRITE);
            Message msg = Message.obtain();
            msg.what = UPDATE_TXT;
            msg.obj = getString(R.string.import_record);
            mHandler.sendMessage(msg);

            boolean recordsImported = importRecordTable(oldDb);

            msg = Message.obtain();
            msg.what = UPDATE_TXT;
            msg.obj = getString(R.string.import_intercept);
            mHandler.sendMessage(msg);
            // Runs whatever the record import returned; only the record result decides the task's
            // outcome.
            importInterceptTable(oldDb);
            oldDb.close();
            return recordsImported;
        }

        private void importInterceptTable(SQLiteDatabase oldDb) {
            InterceptDao interceptDao = InterceptDao.getInstance();
            // Column 2 of each row holds the number. Blacklist rows are saved with type 0 and
            // whitelist rows with type 1.
            Cursor cur = oldDb.query("t_blacklist", null, null, null, null, null, null);
            while (cur.moveToNext()) {
                interceptDao.saveIntercept(cur.getString(2), 0);
            }
            cur.close();

            cur = oldDb.query("t_whitelist", null, null, null, null, null, null);
            while (cur.moveToNext()) {
                interceptDao.saveIntercept(cur.getString(2), 1);
            }
            cur.close();
        }

        private boolean importRecordTable(SQLiteDatabase oldDb) {
            boolean success = true;
            File newFolder = new File(Constants.FILE_PATH);
            // If the target folder is missing and cannot be created, no rows are read and the
            // import reports failure.
            if (!newFolder.exists()) success = newFolder.mkdirs();
            if (success) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//时间戳格式
                SimpleDateFormat sdfCost = new SimpleDateFormat("mm:ss");//通话时长格式
                // Parsing the duration in GMT keeps it as a plain offset from the epoch, so
                // "02:05" becomes 125000 milliseconds.
                sdfCost.setTimeZone(TimeZone.getTimeZone("GMT"));//设置时区
                Cursor cur = oldDb.query("t_record", null, null, null, null, null, null);
                int count = cur.getCount();
                while (cur.moveToNext()) {
                    Record record = new Record();
                    record.number = cur.getString(4);
                    record.type = cur.getInt(3);
                    String name = cur.getString(1);
                    String recordTime = cur.getString(5);
                    // Joins the part of the name after its last "_" with the part of the record
                    // time after its last ":". The result must match the 14-digit yyyyMMddHHmmss
                    // pattern below.
                    record.startTime = name.substring(name.lastIndexOf("_") + 1) + recordTime.substring(recordTime.lastIndexOf(":") + 1);
                    // The file name uses the raw timestamp text, because startTime is only turned
                    // into milliseconds on the next lines.
                    record.fileName = record.number + "_" + record.startTime + "_" + record.type;
                    try {
                        record.startTime = String.valueOf(sdf.parse(record.startTime).getTime());//get the long of time stamp
                        record.costTime = (int) sdfCost.parse(cur.getString(6)).getTime();//get the long of callcost time
                    } catch (ParseException e) {
                        e.printStackTrace();
                        publishProgress(cur.getPosition(), count);
                        continue;
                    }
                    // End time is start plus duration, both in milliseconds.
                    record.endTime = String.valueOf(Long.parseLong(record.startTime) + record.costTime);
                    File file = new File(cur.getString(2));
                    // The audio file is moved into the new folder under the new name, not copied.
                    // A file that cannot be moved skips its record, and the import reports failure.
                    if (!file.renameTo(new File(newFolder, record.fileName))) {
                        success = false;
                        publishProgress(cur.getPosition(), count);
                        continue;
                    }
                    mRecordDao.saveRecord(record);
                    publishProgress(cur.getPosition(), count);
                }
                cur.close();
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Converts a zero-based row position into a percentage, so row 4 of 10 gives (4 + 1) *
            // 100 / 10 = 50. An empty table never reaches here, so the count is never zero.
            mArcProgress.setProgress((values[0] + 1) * 100 / values[1]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                mArcProgress.setProgress(100);
                mArcProgress.setBottomText(getString(R.string.import_finish));
                mPreferenceHelper.setDataImport(true);
                startBtn.setText(getString(R.string.finish));
                startBtn.setEnabled(true);
                importFinish = true;
            } else {
                mArcProgress.setProgress(100);
                mArcProgress.setBottomText(getString(R.string.import_failed));
                mPreferenceHelper.setDataImport(true);
                startBtn.setText(getString(R.string.finish));
                startBtn.setEnabled(true);
                importFinish = true;
            }
        }
    }


}
