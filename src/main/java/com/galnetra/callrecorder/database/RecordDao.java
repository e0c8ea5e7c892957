/*
 * Stores and queries call recording entries in t_record, mapping rows to Record objects and number
 * groups to Contact objects. Deletion is soft: deleteRecord() sets is_delete to 1, and every list
 * and count query keeps only rows with is_delete = 0. The favor flag marks rows the user keeps and
 * can shield them from deletion. Each method opens a connection from DatabaseHelper, uses it once
 * and closes it, and the methods are synchronized on the single instance. The instance is built
 * when the class loads, and its constructor first makes sure t_record exists in the chosen file.
 */
package com.galnetra.callrecorder.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galnetra.callrecorder.model.Contact;
import com.galnetra.callrecorder.model.Record;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {
    private static RecordDao instance = new RecordDao();

    private RecordDao() {
        createTableIfNotExist();
    }

    public static RecordDao getInstance() {
        return instance;
    }

    /**
     * Looks the table up in sqlite_master and runs the CREATE only when no row comes back, so a
     * file that already has t_record is left as it is. The intercept table is not touched here.
     */
    private void createTableIfNotExist() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' " +
                "AND name='t_record';", null);

        if (cursor == null || cursor.getCount() == 0) {
            database.execSQL(DatabaseHelper.CREATE_RECORD_TABLE);
        }

        if (cursor != null) {
            cursor.close();
        }
        database.close();
    }

    /**
     * 保存录音记录
     *
     * @param record 录音记录
     * @return 本条记录ID
     */
    public synchronized long saveRecord(Record record) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        ContentValues values = new ContentValues();
        values.put("file_name", record.fileName);
        values.put("type", record.type);
        values.put("number", record.number);
        values.put("start_time", record.startTime);
        values.put("end_time", record.endTime);
        values.put("cost_time", record.costTime);
        // New rows start with upload_time 0 and with favor and is_delete cleared. They therefore
        // appear in getAllRecord() at once but not among the favorites.
        values.put("upload_time", 0);
        values.put("favor", 0);
        values.put("is_delete", 0);
        long result = database.insert("t_record", null, values);
        database.close();
        return result;
    }

    /**
     * 删除某条录制记录
     *
     * @param recordID   录制记录ID
     * @param isDeleteFavor 是否删除收藏的记录
     */
    public synchronized boolean deleteRecord(String recordID,boolean isDeleteFavor) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        ContentValues values = new ContentValues();
        values.put("is_delete", 1);

        // recordID goes into the SQL text as written, so it is expected to be an id as returned in
        // Record.id.
        String where = "id=" + recordID;
        // Without isDeleteFavor, a favored row does not match, so it stays visible. For example,
        // id 7 with favor = 1 updates 0 rows and the method returns false.
        if(!isDeleteFavor)
            where += (" And favor = 0");

        int result = database.update("t_record", values, where, null);

        database.close();
        // Returns true only when exactly one row changed. An unknown id, or a favored row kept out
        // by the filter, gives false.
        return result == 1;
    }

    /**
     * 查询所有录制记录
     *
     * @return 录制记录列表
     */
    public synchronized List<Record> getAllRecord() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{ "id", "file_name", "number", "type",  "start_time",
                "end_time", "cost_time", "favor"};

        // Ordered by id descending, so the most recently inserted rows come first.
        Cursor cursor = database.query("t_record", columns, "is_delete = 0" , null, null, null,
                "id desc");
        List<Record> list = new ArrayList<Record>();

        // Cursor columns follow the order of the columns array, so the getters use fixed indexes 0
        // to 7. Changing the array means changing these indexes too, here and in the two other
        // list methods.
        while (cursor.moveToNext()) {
            Record record = new Record();
            record.id = cursor.getString(0);
            record.fileName = cursor.getString(1);
            record.number = cursor.getString(2);
            record.type = cursor.getInt(3);
            record.startTime = cursor.getString(4);
            record.endTime = cursor.getString(5);
            record.costTime = cursor.getInt(6);
            record.favor = cursor.getInt(7);
            list.add(record);
        }

        cursor.close();
        database.close();

        return list;
    }

    /**
     * 按照号码查询记录
     *
     * @param number 号码
     * @return 录制记录列表
     */
    public synchronized List<Record> getRecordsByNumber(String number) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{ "id", "file_name", "number", "type",  "start_time",
                "end_time", "cost_time", "favor"};

        String where = "is_delete = 0";
        String[] whereArgs = null;
        // A null or empty number drops the number filter, giving the same list as getAllRecord().
        if (!TextUtils.isEmpty(number)) {
            where += (" And number = ?");
            whereArgs = new String[]{number};
        }
        Cursor cursor = database.query("t_record", columns, where,
                whereArgs, null, null, "id desc");
        List<Record> list = new ArrayList<Record>();

        while (cursor.moveToNext()) {
            Record record = new Record();
            record.id = cursor.getString(0);
            record.fileName = cursor.getString(1);
            record.number = cursor.getString(2);
            record.type = cursor.getInt(3);
            record.startTime = cursor.getString(4);
            record.endTime = cursor.getString(5);
            record.costTime = cursor.getInt(6);
            record.favor = cursor.getInt(7);
            list.add(record);
        }

        cursor.close();
        database.close();

        return list;
    }

    /**
     * 获取收藏的录音数量
     * @return 收藏数量
     */
    public synchronized int getFavoriteCount() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[] { "count(*) as count" };

        String where = "is_delete = 0" + " And " + "favor = 1";

        Cursor cursor = database.query("t_record", columns,
                where, null, null, null, null);
        int count = 0;

        // count(*) without grouping returns one row, so the first row holds the total. count stays
        // 0 only if the cursor is empty.
        if (cursor.moveToNext()) {
            count  = cursor.getInt(0);
        }

        cursor.close();
        database.close();

        return  count;
    }

    /**
     * 获取我的收藏列表
     * @return 收藏的录制记录列表
     */
    public synchronized List<Record> getFavorRecords() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{ "id", "file_name", "number", "type",  "start_time",
                "end_time", "cost_time", "favor"};

        String where = "is_delete = 0 And favor = 1";

        Cursor cursor = database.query("t_record", columns, where,
                null, null, null, "id desc");
        List<Record> list = new ArrayList<Record>();

        while (cursor.moveToNext()) {
            Record record = new Record();
            record.id = cursor.getString(0);
            record.fileName = cursor.getString(1);
            record.number = cursor.getString(2);
            record.type = cursor.getInt(3);
            record.startTime = cursor.getString(4);
            record.endTime = cursor.getString(5);
            record.costTime = cursor.getInt(6);
            record.favor = cursor.getInt(7);
            list.add(record);
        }

        cursor.close();
        database.close();

        return list;
    }

    /**
     * 收藏或取消收藏某条录音
     * @param recordID 录制记录ID
     * @param favor 是否收藏
     * @return 是否更新成功
     */
    public synchronized boolean favorRecord(String recordID, boolean favor) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        ContentValues values = new ContentValues();
        values.put("favor", favor ? 1 : 0);

        // Sets the flag whether or not the row is soft-deleted, and here the id is a bound
        // argument. Returns true only when one row matched.
        int result = database.update("t_record", values, "id=?",
                new String[]{recordID});

        database.close();
        return result == 1;
    }

    /**
     * 按照电话号码分组查询
     * @return 分组查询结果
     */
    public synchronized List<Contact> getGroupByNumber() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        List<Contact> result = new ArrayList<>();

        String columns[] = new String[]{"number", "count(*) as count"};
        String where = "is_delete = 0";

        // Groups non-deleted rows by number and sorts by row count, largest first. For example,
        // three recordings from A and one from B give [A:3, B:1]. Rows with no number form a
        // single group of their own.
        Cursor cursor = database.query("t_record", columns, where,
                null, "number", null,"count desc");

        while (cursor.moveToNext()) {
            Contact contact = new Contact();
            contact.number = cursor.getString(0);
            contact.count = cursor.getInt(1);
            result.add(contact);
        }

        cursor.close();
        database.close();
        return result;
    }
}
