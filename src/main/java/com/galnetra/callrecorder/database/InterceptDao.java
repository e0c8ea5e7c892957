/*
 * Reads and writes the numbers in t_intercept_list, each tagged with an integer list type, through
 * DatabaseHelper's shared file. Every method opens its own connection with getDB(), runs one query
 * or change and closes the connection before returning. All methods are synchronized on the single
 * instance, so calls made through this class never overlap. saveIntercept() checks isIntercept()
 * first, which together with the table's unique index keeps one row per number and type.
 */
package com.galnetra.callrecorder.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galnetra.callrecorder.model.InterceptItem;

import java.util.ArrayList;
import java.util.List;

public class InterceptDao {
    private static InterceptDao instance = new InterceptDao();

    private InterceptDao() {
    }

    public static InterceptDao getInstance() {
        return instance;
    }

    /**
     * 保存拦截号码
     *
     * @param number 电话号码
     * @param type   "白名单"或"黑名单"
     * @return 新插入记录的ID，已存在或失败时为-1
     */
    public synchronized long saveIntercept(String number, int type) {
        // Existing pairs are rejected before the insert. insert itself returns -1 when SQLite
        // refuses the row, so callers see -1 both for an existing entry and for a failure.
        if (isIntercept(number, type)) {
            return -1;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("intercept_type", type);
        long results = database.insert("t_intercept_list", null, values);
        database.close();
        return results;
    }

    /**
     * 某一个号码是否在名单
     *
     * @param number 电话号码
     * @param type   "白名单"或"黑名单"
     * @return 是否在单
     */
    public synchronized boolean isIntercept(String number, int type) {
        // A null or empty number is never looked up and counts as not listed, so it also never
        // reaches the query below.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{"id"};
        // The type is concatenated into the text as an int, while the number is a bound argument.
        // The match is on the exact stored text, so '+123' and '123' are different entries.
        Cursor cursor = database.query("t_intercept_list", columns, "intercept_type="
                + type + " and number=?", new String[]{number}, null, null,
                "id asc");
        // Any matching row means the number is listed. Only the id column is fetched, because the
        // rows are counted and not read.
        boolean result = true;
        if (cursor.getCount() <= 0) {
            result = false;
        }
        cursor.close();
        database.close();
        return result;
    }


    /**
     * "白名单"或"黑名单"
     *
     * @param type "白名单"或"黑名单"
     * @return 名单列表
     */
    public synchronized List<InterceptItem> getInterceptByType(int type) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{"id", "number", "intercept_type"};
        Cursor cursor = database.query("t_intercept_list", columns, "intercept_type="
                + type, null, null, null, "id asc");
        List<InterceptItem> list = new ArrayList<InterceptItem>();
        while (cursor.moveToNext()) {
            InterceptItem item = new InterceptItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            list.add(item);
        }

        cursor.close();
        database.close();

        return list;
    }

    /**
     * @return 所有名单列表
     */
    public synchronized List<InterceptItem> getAllIntercept() {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        String columns[] = new String[]{"id", "number", "intercept_type"};
        Cursor cursor = database.query("t_intercept_list", columns, null, null, null, null,
                "id asc");
        List<InterceptItem> list = new ArrayList<InterceptItem>();
        while (cursor.moveToNext()) {
            InterceptItem item = new InterceptItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            list.add(item);
        }

        cursor.close();
        database.close();

        return list;
    }

    /**
     * 删除拦截号码
     *
     * @param number 电话号码
     * @param type   "白名单"或"黑名单"
     */
    public synchronized void deleteIntercept(String number, int type) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        SQLiteDatabase database = DatabaseHelper.getInstance().getDB();
        // Removes the row for this pair only, so the same number under the other type is kept.
        // Nothing changes when no row matches.
        database.delete("t_intercept_list", "number=? and intercept_type=?", new String[]{number, type + ""});
        database.close();
    }
}
