/*
 * Defines the app's storage directories under a hidden folder on external storage, each ending
 * with a slash so file names can be appended directly.
 */
package com.galnetra.callrecorder.common;

import android.os.Environment;

/**
 * 文件路径常量，均以"/"结尾
 */
public class Constants {
    /**
     * Evaluated once when the class loads, so a later change to the storage root is not seen.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.callrecorder/";

    /** 数据库目录 */
    public static final String DB_PATH = ROOT_PATH + "db/";

    /** 录音文件目录 */
    public static final String FILE_PATH = ROOT_PATH + "records/";

    /** 分享时复制文件的目录 */
    public static final String SHARE_PATH = ROOT_PATH + "share/";
}
