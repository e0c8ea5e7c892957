/*
 * Lists the numbers of one intercept list, chosen by the intercept_type extra, and lets the user
 * delete entries or add new ones through InterceptAddActivity. The list is reloaded from
 * InterceptDao on open, after each delete, and when the add screen returns result code 200. Rows
 * show a contact name looked up from the ContactAsyncLoader cache first, then from contacts.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.loader.ContactAsyncLoader;
import com.galnetra.callrecorder.model.InterceptItem;
import com.galnetra.callrecorder.utils.ContactUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单或白名单："intercept_type" 0:黑名单 1:白名单
 */
public class InterceptListActivity extends MoreActivity implements View.OnClickListener {
    /**
     * A missing extra defaults to 0, so the black list opens.
     */
    private int interceptType;
    /**
     * Replaced wholesale by loadData rather than mutated; the adapter reads this field on each
     * call, so a new list shows after notifyDataSetChanged.
     */
    private List<InterceptItem> mData = new ArrayList<>();
    private InterceptAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_list);
        interceptType = getIntent().getIntExtra("intercept_type", 0);
        setTitle(getString(interceptType == 0 ? R.string.black_list : R.string.white_list));

        ListView listView = (ListView) findViewById(R.id.lv_intercept);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        mAdapter = new InterceptAdapter();
        listView.setAdapter(mAdapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_add_contacts).setOnClickListener(this);
        findViewById(R.id.btn_add_logs).setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        // Reads synchronously from the DAO on the calling thread, which here is always the UI
        // thread.
        mData = InterceptDao.getInstance().getInterceptByType(interceptType);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add_contacts:
                addFrom(0);
                break;
            case R.id.btn_add_logs:
                addFrom(1);
                break;
        }
    }

    /**
     * @param from 0:通讯录 1:通话记录
     */
    private void addFrom(int from) {
        Intent intent = new Intent(this, InterceptAddActivity.class);
        intent.putExtra("type", from);
        intent.putExtra("intercept_type", interceptType);
        // The request code 100 is not checked on return; only the result code is.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // InterceptAddActivity保存后返回200
        if (resultCode == 200) {
            // Any other result, such as a back press, leaves the list as it is.
            loadData();
        }
    }

    @Override
    protected void onScrollRight() {
        super.onScrollRight();
        finish();
    }

    private class InterceptAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public InterceptItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the database id of the entry rather than its position.
            return mData.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.layout_item_intercept, parent, false);
            final InterceptItem item = getItem(position);
            // The cache is tried first; a null there triggers a contacts query on every bind of
            // this row. An empty result shows the "unknown" label.
            String name = ContactAsyncLoader.getNameByNumber(item.number);
            if (name == null) {
                name = ContactUtil.getContactName(mContext, item.number);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(name) ? getString(R.string.unkown) : name);
            ((TextView) view.findViewById(R.id.tv_number)).setText(item.number);
            // Set again on each bind because recycled rows would otherwise still delete the item
            // they showed before.
            view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by number and list type rather than by id, then reloads the whole
                    // list.
                    InterceptDao.getInstance().deleteIntercept(item.number, interceptType);
                    loadData();
                }
            });
            return view;
        }
    }
}
