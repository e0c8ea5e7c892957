/*
 * Shows the folder recordings are exported to and the total size of the app's record directory,
 * and opens FolderActivity to pick another folder. The path comes from PreferenceHelper at open
 * time and is refreshed from the result extra on return. The size is computed once in onCreate and
 * not updated here.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.utils.FileUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.io.File;

/**
 * 存储设置：录音导出目录和录音占用的空间
 */
public class StorageActivity extends MoreActivity implements View.OnClickListener {
    /**
     * Shows the export path with the storage root replaced by a label.
     */
    private TextView mPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        setTitle(getString(R.string.storage_settings));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_folder).setOnClickListener(this);
        mPathView = (TextView) findViewById(R.id.tv_path);
        // The stored folder is read once; changes after open come only through onActivityResult.
        showPath(new PreferenceHelper(this).getRecordFolder());
        ((TextView) findViewById(R.id.tv_size)).setText(FileUtils.byteToStr(FileUtils.dirSize(new File(Constants.FILE_PATH))));
    }

    /**
     * 与FolderActivity一样，存储卡根目录显示为sdcard
     */
    private void showPath(String path) {
        // For example, "<storage root>/Music" shows as the sdcard label followed by "/Music".
        // Every occurrence of the root is replaced, not just a leading one.
        mPathView.setText(path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getString(R.string.sdcard)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_folder:
                // The request code is not checked when the result arrives.
                startActivityForResult(new Intent(this, FolderActivity.class), 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the display is updated from the returned "path"; a cancelled pick or a missing
        // extra leaves it unchanged.
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("path") != null) {
            showPath(data.getStringExtra("path"));
        }
    }

    @Override
    protected void onScrollRight() {
        super.onScrollRight();
        finish();
    }
}
