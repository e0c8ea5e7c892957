/*
 * File helpers that copy one file into another, recursively delete a tree while either keeping or
 * removing its directories, total a directory's file sizes recursively, and format a byte count
 * with a single unit.
 */
package com.galnetra.callrecorder.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件实用类
 *
 */
public class FileUtils {

    private FileUtils() {
        /* cannot be instantiated */
    }

    /**
     * 将文件srcFile复制为destFile
     *
     * @param srcFile 需要复制的文件
     * @param destFile 目标文件
     * @return 复制成功时返回true，复制失败时返回false
     */
    public static boolean copy(File srcFile, File destFile) {
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // Opening destFile truncates any existing contents, so the copy replaces it rather
            // than appending.
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Reached only after the whole source is written. Any open or I/O failure leaves false
            // and prints the trace.
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 只删除文件夹里的文件和 文件 保留目录
     *
     * @param fileOrDirectory
     */
    public static void deleteFile(File fileOrDirectory) {
        // Empties the whole tree but keeps every directory, fileOrDirectory itself included.
        delete(fileOrDirectory, false);
    }

    /**
     * 删除文件夹里文件 包括目录
     *
     * @param fileOrDirectory
     */
    public static void deleteAll(File fileOrDirectory) {
        delete(fileOrDirectory, true);
    }

    private static void delete(File fileOrDirectory, boolean deleteDirs) {
        if (fileOrDirectory == null) {
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            // Children are handled first so that, with deleteDirs true, each directory is already
            // empty when it is deleted. listFiles returns null when the directory cannot be
            // listed, and its contents are then skipped.
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File file : children) {
                    delete(file, deleteDirs);
                }
            }
        }
        // With deleteDirs false, only files are removed and directories remain. With it true,
        // directories are removed too, after their contents.
        if (fileOrDirectory.isFile() || deleteDirs) {
            fileOrDirectory.delete();
        }
    }

    /**
     * 文件夹大小
     */
    public static long dirSize(File dir) {

        // A missing directory counts as 0 bytes, and so does one whose listing returns null.
        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // Recursive call if it's a directory
                    if (fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        // Sum the file size in bytes
                        result += fileList[i].length();
                    }
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    // 字节数转为可读字符串，bytes-->KB-->MB-->GB
    public static String byteToStr(long bytes) {
        String sizeText = "";
        // Each unit uses integer division, so values round down to a whole number: 1536 bytes
        // gives "1KB", 1,572,864 gives "1MB", and 1023 gives "1023B".
        long kb = bytes / 1024;
        if (kb > 0) {
            long mb = kb / 1024;
            if (mb > 0) {
                long gb = mb / 1024;
                if (gb > 0) {
                    sizeText = gb + "GB";
                } else {
                    sizeText = mb + "MB";
                }
            } else {
                sizeText = kb + "KB";
            }
        } else {
            sizeText = bytes + "B";
        }

        return sizeText;
    }

}
