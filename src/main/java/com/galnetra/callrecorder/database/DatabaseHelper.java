/*
 * Locates, creates and opens the SQLite file that holds the call recording table and the intercept
 * list, through one process-wide instance built when the class loads. Construction runs init(),
 * which uses an existing record.db on external storage first, then one in the app's internal
 * databases folder. Only when neither exists does it call createDatabase() to make the file and
 * both tables. Callers then get a fresh read-write connection from getDB() and close it
 * themselves. updateTable() is a separate step that adds the favor column to a t_record table that
 * lacks it.
 */
package com.galnetra.callrecorder.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.utils.SDCardUtils;

import java.io.File;

/**
 * 数据库管理类
 */

public class DatabaseHelper {
    private static final String DB_NAME = "record.db";

    /**
     * Schema of t_record. is_delete and favor hold 0 or 1 and are what the record queries filter
     * on, and id is the value that insert returns.
     */
    public static final String CREATE_RECORD_TABLE =
            "CREATE TABLE t_record (id INTEGER PRIMARY KEY, number TEXT, type INTEGER, file_name TEXT, "
                    + "start_time TEXT, end_time TEXT, cost_time INTEGER, upload_time TEXT, favor INTEGER, is_delete INTEGER);";

    /**
     * Two statements in one string: the table, then a unique index on (number, intercept_type), so
     * a number cannot be stored twice under one type. createDatabase() splits them on ';' because
     * execSQL runs one statement at a time.
     */
    public static final String CREATE_INTERCEPT_TABLE =
            "CREATE TABLE t_intercept_list (id INTEGER PRIMARY KEY, number TEXT, intercept_type INTEGER);"
                    + "create unique index udx_intercept_number_type on t_intercept_list (number, intercept_type);";

    /**
     * Full path of the file in use. It stays null until init() finds a file or createDatabase()
     * creates one.
     */
    private String dbPath;
    private String dbInPath;
    private String dbExtPath;

    private static DatabaseHelper instance = new DatabaseHelper();

    private DatabaseHelper() {
        init();
    }

    private void init() {
        dbInPath = Environment.getDataDirectory() + "/data/com.galnetra.callrecorder/databases/";
        dbExtPath = Constants.DB_PATH;

        boolean hasDb = false;

        // When both copies exist, the external one wins because the internal path is checked only
        // if nothing was found here.
        if (SDCardUtils.isSDCardEnable()) {
            File db = new File(dbExtPath + DB_NAME);
            if (db.exists()) {
                hasDb = true;
                dbPath = dbExtPath + DB_NAME;
            }
        }

        if (!hasDb) {
            File db = new File(dbInPath + DB_NAME);
            if (db.exists()) {
                hasDb = true;
                dbPath = dbInPath + DB_NAME;
            }
        }

        if (!hasDb) {
            createDatabase();
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance, so the file location is searched again from scratch. The DAOs
     * call getInstance() on every access, so they pick up the new path.
     */
    public static void reset() {
        instance = null;
        instance = new DatabaseHelper();
    }

    public SQLiteDatabase getDB() {
        // Retries the search, and creation if needed, when an earlier attempt left no path.
        if (TextUtils.isEmpty(dbPath)) {
            init();
        }
        // Opens the existing file read-write without a create flag. The file itself is only ever
        // made by createDatabase().
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 创建数据库
     */
    private void createDatabase() {
        // Uses the same preference as init(): the external directory when the SD card is enabled
        // and the directory can be made, otherwise internal. If the internal directory cannot be
        // made either, dbPath stays unset and getDB() tries again later.
        File dir = null;
        // 创建文件夹
        if (SDCardUtils.isSDCardEnable()) {
            dir = new File(dbExtPath);
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    dir = null;
            }
        }
        if (dir == null) {
            dir = new File(dbInPath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return;
                }
            }
        }

        File db = new File(dir, DB_NAME);
        dbPath = db.getAbsolutePath();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        database.execSQL(CREATE_RECORD_TABLE);
        // execSQL runs one statement at a time: the table, then its unique index.
        for (String sql : CREATE_INTERCEPT_TABLE.split(";")) database.execSQL(sql);
        database.close();
    }

    /**
     * 更新表结构
     */
    public void updateTable() {
        SQLiteDatabase db = getDB();
        if (!existColumn(db, "t_record", "favor")) {
            db.execSQL("ALTER TABLE t_record ADD COLUMN favor INTEGER DEFAULT 0");
        }
        db.close();
    }

    private boolean existColumn(SQLiteDatabase database, String table, String column) {
        Cursor cursor = null;
        boolean exist = false;

        try {
            String sql = "SELECT * FROM " + table + " LIMIT 0";
            cursor = database.rawQuery(sql, null);
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so
            // getColumnIndex tells whether the column exists. A failed query, such as one on a
            // missing table, leaves the result false.
            if (cursor.getColumnIndex(column) != -1) {
                exist = true;
            }
        } catch (Exception sqle) {
            sqle.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exist;
    }
}
