/*
 * Lets the user browse directories under external storage, pick one with a radio button, create
 * subfolders, and confirm the choice as the record folder. LoadDataTask lists one directory off
 * the main thread and builds row maps. onPostExecute swaps them into mData, which FolderAdapter
 * binds. Three fields are shared across navigation, radio clicks, binding and loading: currFolder
 * is the directory shown, selectPath is the folder picked, and lastIndex is the checked row.
 * Confirming saves the choice to preferences and returns it to the caller as the "path" extra.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.components.NameInputFilter;
import com.galnetra.callrecorder.utils.DialogUtil;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.ToastUtils;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderActivity extends MoreActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Each row is a map with keys "name", "path", "checked" and "time". A row whose "path" is null
     * is the ".." entry that goes up one level.
     */
    private List<Map<String, Object>> mData;
    private FolderAdapter mAdapter;
    private PreferenceHelper preferences;
    /**
     * Adapter position of the row whose radio is checked, or -1 when none. Each load resets it,
     * and it is set again when a checked row is bound or clicked.
     */
    private int lastIndex = -1;
    private String rootPath;
    /**
     * Starts as the saved record folder. Each listed directory is compared against it so that its
     * row comes up checked.
     */
    private String selectPath;
    /**
     * Directory whose children are listed. Back navigation stops climbing when it equals rootPath.
     */
    private String currFolder;
    private TextView pathView;
    private SimpleDateFormat sdf;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        init();
    }


    private void init() {
        setTitle(getString(R.string.record_export_folder));
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        preferences = new PreferenceHelper(this);
        currFolder = preferences.getRecordFolder();
        selectPath = currFolder;
        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        pathView = (TextView) findViewById(R.id.tv_path);
        mData = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_folders);
        mAdapter = new FolderAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        // When the saved folder lies below the storage root, the list opens on its parent so the
        // saved folder appears as a checked row. For example, a saved ".../Music/Calls" opens
        // ".../Music" with "Calls" checked.
        if (!currFolder.equals(rootPath)) {
            File f = new File(selectPath);
            currFolder = f.getParentFile().getAbsolutePath();
        }
        new LoadDataTask().execute(currFolder);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                showAddDialog();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                showConfirmDialog();
                break;
        }
    }


    /**
     * Each press climbs one directory and reloads the list. Only at the storage root does back
     * close the screen.
     */
    @Override
    public void onBackPressed() {
        if (!currFolder.equals(rootPath)) {
            File f = new File(currFolder);
            currFolder = f.getParentFile().getAbsolutePath();
            new LoadDataTask().execute(currFolder);
        } else {
            finish();
        }
    }


    /**
     * Uses the checked row if there is one, otherwise the directory currently shown, so confirming
     * with nothing checked picks the open folder.
     */
    private void showConfirmDialog() {
        String checkedPath = selectPath();
        selectPath = checkedPath == null ? currFolder : checkedPath;
        new MaterialDialog.Builder(this)
                .title(getString(R.string.record_export_folder))
                .content(String.format(getString(R.string.whether_select_the_path) + "%n'%s'",
                        selectPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.sdcard))))
                .positiveText(getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // On confirm, the chosen path is saved as the record folder and also
                        // returned to the caller under the "path" extra.
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        data.putExtra("path", selectPath);
                        preferences.setRecordFolder(selectPath);
                        finish();
                    }
                })
                .negativeText(getString(R.string.cancel))
                .negativeColorRes(R.color.grey_500)
                .cancelable(false)
                .show();
    }


    /**
     * Folder names pass through NameInputFilter and are capped at 16 characters. OK stays disabled
     * until the field holds text.
     */
    private void showAddDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.create_folder))
                .positiveText(getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .negativeColorRes(R.color.grey_500)
                .negativeText(getString(R.string.cancel))
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.input_folder_name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // The input callback runs when OK is pressed. The folder is created under
                        // the directory being shown, and a successful create reloads the list so
                        // the new folder appears.
                        File folder = new File(currFolder, String.valueOf(input));
                        if (folder.exists()) {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.file_name_exist));
                        } else {
                            if (folder.mkdirs()) {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.create_folder_success));
                                new LoadDataTask().execute(currFolder);
                            } else {
                                ToastUtils.showToast(getApplicationContext(), getString(R.string.create_folder_failed));
                            }
                        }
                    }
                }).build();

        EditText editText = dialog.getInputEditText();
        editText.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(16)});
        final View positiveBtn = dialog.getActionButton(DialogAction.POSITIVE);
        // Disabled at first because the input starts empty; the watcher below enables it once text
        // is present.
        positiveBtn.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                positiveBtn.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }


    /**
     * Returns the path of the first row marked checked, or null if none. The ".." row is always
     * unchecked, so it is never returned.
     */
    private String selectPath() {
        for (Map<String, Object> map : mData) {
            if ((boolean) map.get("checked")) return (String) map.get("path");
        }
        return null;
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private RadioButton radioButton;

        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_folder_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            radioButton = (RadioButton) view.findViewById(R.id.rb_radio);

            // Keeps a single checked row: it checks the clicked row, unchecks the row at
            // lastIndex, and redraws both. Clicking the row that is already checked does nothing.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if (position != lastIndex) {
                        mData.get(position).put("checked", true);
                        mAdapter.notifyItemChanged(position);
                        if (lastIndex != -1) {
                            mData.get(lastIndex).put("checked", false);
                            mAdapter.notifyItemChanged(lastIndex);
                        }
                        lastIndex = position;
                    }
                }
            });

            // Tapping a row body opens that folder and reloads the list. For the ".." row it moves
            // to the parent of the current folder instead.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = (String) mData.get(getLayoutPosition()).get("path");
                    if (path == null) {
                        currFolder = new File(currFolder).getParentFile().getAbsolutePath();
                    } else {
                        currFolder = path;
                    }
                    new LoadDataTask().execute(currFolder);
                }
            });
        }
    }


    private class FolderAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mData.size();
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Map<String, Object> map = mData.get(position);
            holder.nameView.setText((String) map.get("name"));
            holder.timeView.setText((String) map.get("time"));
            // The ".." row hides its radio but keeps its space, so it cannot be selected.
            if (map.get("path") == null) {
                holder.radioButton.setVisibility(View.INVISIBLE);
            } else {
                holder.radioButton.setVisibility(View.VISIBLE);
                if ((boolean) map.get("checked")) {
                    // Recording the checked row here lets a later radio click uncheck it, since
                    // each load resets lastIndex to -1.
                    lastIndex = position;
                    holder.radioButton.setCheckedImmediately(true);
                } else {
                    holder.radioButton.setCheckedImmediately(false);
                }
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View v = LayoutInflater.from(FolderActivity.this).inflate(R.layout.layout_item_folder, container, false);
            return new ViewHolder(v);
        }
    }


    /**
     * Lists one directory in the background, builds a fresh list of rows, and returns the adapter
     * position to scroll to.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, Integer> {
        String path;
        /** Built off the main thread and handed to the adapter in onPostExecute. */
        List<Map<String, Object>> data = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(FolderActivity.this, getSupportFragmentManager());
            // Cleared before the new rows arrive; onBindViewHolder sets it again when the checked
            // row is bound.
            lastIndex = -1;
        }


        @Override
        protected Integer doInBackground(String... params) {
            path = params[0];
            File folder = new File(path);
            // listFiles returns null when the path cannot be listed. In that case no folder rows
            // are built, and only the ".." row may be added.
            File[] files = folder.listFiles();
            boolean hasSelect = false;
            if (files != null) {
                for (File f : files) {
                    // Only subdirectories are listed, and names starting with a dot are skipped.
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", f.getName());
                        map.put("path", f.getAbsolutePath());
                        if (f.getAbsolutePath().equals(selectPath)) {
                            map.put("checked", true);
                            hasSelect = true;
                        } else {
                            map.put("checked", false);
                        }
                        map.put("time", sdf.format(new Date(f.lastModified())));
                        data.add(map);
                    }
                }
                // Case-insensitive sort by name, so "alpha", "Beta" and "gamma" keep that order.
                Collections.sort(data, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        return String.valueOf(lhs.get("name")).compareToIgnoreCase(String.valueOf(rhs.get("name")));
                    }
                });
            }

            // Below the storage root, the ".." row is inserted after sorting. It therefore stays
            // on top and shifts every other row down by one.
            if (!path.equals(rootPath)) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", "..");
                map.put("path", null);
                map.put("checked", false);
                map.put("time", getString(R.string.back_top_folder));
                data.add(0, map);
            }
            // Finds the checked row's position after ".." was inserted. For example, a selected
            // folder that sorts third, below a ".." row, gives 3.
            if (hasSelect) {
                int index = 0;
                for (Map<String, Object> map : data) {
                    if ((boolean) map.get("checked")) return index;
                    index++;
                }
            }
            // Zero means no scroll, which also covers a checked row at position 0.
            return 0;
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The shared list is replaced here on the main thread and followed at once by
            // notifyDataSetChanged.
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
            updatePathView(path);
            DialogUtil.cancelProgressDialog();
            if (result != 0) mRecyclerView.scrollToPosition(result);
        }
    }


    private void updatePathView(String path) {
        // Shows the path with the external storage prefix replaced by the sdcard label.
        pathView.setText(path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.sdcard)));
    }

}
