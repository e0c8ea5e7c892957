/*
 * Lists developer messages read from PreferenceHelper, oldest first, and appends any FBMsg posted
 * on EventBus while the screen is open. The list is loaded once in onCreate; onEvent grows it in
 * memory and refreshes the adapter. Storing messages is the sender's job: PushReceiver saves each
 * one before posting it, so nothing is written here.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.event.FBMsg;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 开发者消息：按时间先后列出收到的消息，最新的在最后；打开时收到的消息直接加入
 */
public class FeedBackActivity extends MoreActivity implements View.OnClickListener {
    /**
     * Loaded once from preferences; after that, changes happen only through onEvent.
     */
    private List<FBMsg> mData;
    private MsgAdapter mAdapter;
    private SimpleDateFormat mSdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(getString(R.string.developer_msg));
        findViewById(R.id.btn_back).setOnClickListener(this);
        // The pattern comes from a string resource and uses the default locale.
        mSdf = new SimpleDateFormat(getString(R.string.time_format));
        mData = new PreferenceHelper(this).getFeedbackMsgs();
        ListView listView = (ListView) findViewById(R.id.lv_msg);
        // The empty view is shown whenever the adapter count is 0.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        mAdapter = new MsgAdapter();
        listView.setAdapter(mAdapter);
        // Registration lasts until onDestroy, so messages posted while the screen is in the
        // background are still appended.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 界面打开时收到新消息
     */
    public void onEvent(FBMsg msg) {
        // Only the in-memory list grows; the message is already persisted by the poster.
        mData.add(msg);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onScrollRight() {
        super.onScrollRight();
        finish();
    }

    private class MsgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public FBMsg getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable key, so the position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and both text views are overwritten for every position.
            View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.layout_item_msg, parent, false);
            FBMsg msg = getItem(position);
            ((TextView) view.findViewById(R.id.tv_time)).setText(mSdf.format(new Date(msg.time)));
            ((TextView) view.findViewById(R.id.tv_msg)).setText(msg.msg);
            return view;
        }
    }
}
