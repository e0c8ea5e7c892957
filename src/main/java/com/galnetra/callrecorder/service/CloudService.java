/*
 * Uploads one recording file per intent to an HTTP endpoint read from the settings. onHandleIntent
 * runs on the IntentService worker thread, reads the path and type extras, and hands existing
 * regular files to upload. upload builds the URL from the stored cloud address, sends the raw
 * bytes as a POST body and logs the status code. Intents are handled one at a time in arrival
 * order, and a failure ends in a log line only, with no retry.
 */
package com.galnetra.callrecorder.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 上传录音到云端："type"为2（分享）或3（收藏），"path"为录音文件；没有path时无事可做，直接停止
 */
public class CloudService extends IntentService {

    /**
     * The string passed to super names the worker thread.
     */
    public CloudService() {
        super("CloudService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent and a missing extra both give an empty path, which ends this intent with
        // no work.
        String path = intent == null ? null : intent.getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // isFile() is false for a directory or a path that no longer exists, so those are skipped
        // silently; a missing type extra becomes 0.
        if (file.isFile()) {
            upload(file, intent.getIntExtra("type", 0));
        }
    }

    private void upload(File file, int type) {
        HttpURLConnection conn = null;
        try {
            // The name is form-encoded, so a file called "a b.3gp" is sent as "a+b.3gp"; the type
            // is sent as its decimal value.
            URL url = new URL(new PreferenceHelper(this).getCloudUrl() + "?type=" + type
                    + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length mode sends a Content-Length header and streams the body instead of
            // buffering it all in memory, so the number of bytes written below has to match this
            // length.
            conn.setFixedLengthStreamingMode((int) file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at end of file, which ends the copy; each chunk is at most 4096
                // bytes.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            // Asking for the response code completes the request; any status, error codes
            // included, is only logged.
            L.i("upload " + file.getName() + " type " + type + ": " + conn.getResponseCode());
        } catch (IOException e) {
            L.e("upload failed: " + e);
        } finally {
            // conn stays null if the URL could not be built, so disconnect runs only for a
            // connection that was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
