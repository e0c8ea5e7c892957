/*
 * Lets the user pick phone numbers from the contacts list or the call log and saves the picked
 * ones as intercept entries of one type. The intent extras "type" (0 for contacts, any other value
 * for the call log) and "intercept_type" choose the source and the type. LoadDataTask fills the
 * shared numbers set with the numbers already stored for that type, then queries the provider and
 * hands the cursor to the adapter. Each row's checkbox starts checked if its number is in the set,
 * and toggling it adds or removes that number. Finish with a non-empty set runs SaveDataTask,
 * which saves every number in the set, sets result 200 and closes the screen.
 */
package com.galnetra.callrecorder.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.database.InterceptDao;
import com.galnetra.callrecorder.loader.ContactAsyncLoader;
import com.galnetra.callrecorder.model.InterceptItem;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.DialogUtil;
import com.galnetra.callrecorder.view.textdrawable.DrawableProvider;
import com.rey.material.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加拦截号码的界面
 */
public class InterceptAddActivity extends MoreActivity implements View.OnClickListener {
    /**
     * Either a ContactsAdapter or a LogsAdapter, chosen once from fromType. It has no cursor until
     * LoadDataTask delivers one.
     */
    private CursorAdapter mAdapter;
    private int fromType;  // 0:通讯录，其他:通话记录
    /**
     * Read from the "intercept_type" extra, default 0. It picks both which stored numbers are
     * preloaded and the type the picked numbers are saved under.
     */
    private int interceptType;
    /**
     * The picked numbers. LoadDataTask fills the set on a background thread, checkbox listeners
     * change it on the UI thread, and SaveDataTask reads it in the background. Because it is a
     * set, a number shown on several call-log rows is held once.
     */
    private Set<String> numbers;
    /**
     * Builds the placeholder icon shown when no contact photo is found for a number.
     */
    private DrawableProvider mDrawableProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_add);
        init();
    }

    private void init(){
        //获取加载者
        fromType = getIntent().getIntExtra("type", 0);
        interceptType = getIntent().getIntExtra("intercept_type", 0);
        numbers = new HashSet<>();
        mDrawableProvider = new DrawableProvider(this);

        ListView listView = (ListView) findViewById(R.id.lv_add);

        //设置adapter
        if (fromType == 0) {
            setTitle(getString(R.string.contacts));
            mAdapter = new ContactsAdapter(this);
        }else {
            setTitle(getString(R.string.call_log));
            mAdapter = new LogsAdapter(this);
        }
        listView.setAdapter(mAdapter);

        // Tapping anywhere on a row toggles its checkbox, which fires the listener set in bindView
        // and so updates numbers.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.cb_checkbox);
                cb.toggle();
            }
        });

        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Loading starts after the adapter is attached, so the list stays empty until
        // onPostExecute swaps the cursor in.
        new LoadDataTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor that LoadDataTask swapped in.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_finish:
                // With nothing picked, the button does nothing: nothing is saved, no result is set
                // and the screen stays open.
                if(numbers.size() != 0)
                    new SaveDataTask().execute();
                break;
        }
    }

    private class SaveDataTask extends AsyncTask<Void, Integer, Cursor> {
        private InterceptDao interceptDao = InterceptDao.getInstance();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(InterceptAddActivity.this,getSupportFragmentManager());
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // Every number is saved under the same interceptType. Numbers preloaded as already
            // stored are still in the set, so they go through saveIntercept again.
            for (String number : numbers) {
                interceptDao.saveIntercept(number,interceptType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            DialogUtil.cancelProgressDialog();
            // 200 is the result code this screen reports after a save; the back button closes it
            // without setting a result.
            setResult(200);
            finish();
        }
    }


    private class LoadDataTask extends AsyncTask<Void, Integer, Cursor> {
        private InterceptDao interceptDao = InterceptDao.getInstance();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(InterceptAddActivity.this,getSupportFragmentManager());
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            //加载被屏蔽过的电话号码
            numbers.clear();
            // The set is cleared before the stored numbers are added, so before any row binds it
            // holds exactly the numbers stored for this type.
            List<InterceptItem> items = interceptDao.getInterceptByType(interceptType);
            for(InterceptItem item : items){
                numbers.add(item.number);
            }

            //返回光标
            return fromType == 0 ? getContentResolver().query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER)
                    : getContentResolver().query(LogsQuery.CONTENT_URI, LogsQuery.PROJECTION, null, null, LogsQuery.SORT_ORDER);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // The adapter starts with no cursor, so nothing is replaced here. For contacts, the
            // overridden swapCursor also hands the cursor to the alphabet indexer.
            mAdapter.swapCursor(cursor);
            DialogUtil.cancelProgressDialog();
        }
    }

    private class ContactsAdapter extends CursorAdapter implements SectionIndexer{
        /**
         * Maps sections of the alphabet string to list positions by reading the SORT_KEY column.
         * It is created without a cursor and gets one in swapCursor.
         */
        private AlphabetIndexer mAlphabetIndexer;

        public ContactsAdapter(Context context) {
            super(context, null, 0);
            final String alphabet = context.getString(R.string.alphabet);

            // SORT_KEY is index 4 of PROJECTION, the column named by SORT_ORDER, so the indexer
            // reads the same key the rows are sorted by.
            mAlphabetIndexer = new AlphabetIndexer(null, ContactsQuery.SORT_KEY, alphabet);
        }

        private class ViewHolder{
            TextView nameView;
            TextView numberView;
            CheckBox selectBox;
            ImageView thumbView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            //根据id查询联系人号码，这边只取第一个号码
            int id = cursor.getInt(ContactsQuery.ID);
            // This runs one extra query per bound row. The contact id is an int, so it is
            // concatenated into the selection. Only the first phone row is used.
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
            phones.moveToFirst();
            final String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phones.close();

            holder.nameView.setText(cursor.getString(ContactsQuery.DISPLAY_NAME));
            holder.numberView.setText(cNumber);
            // The old listener is removed before the box is reset. Otherwise a recycled row's
            // previous listener would add or remove its old number when setCheckedImmediately
            // changes the box.
            holder.selectBox.setOnCheckedChangeListener(null);
            // A row starts checked if its first number is already in the set, for example a
            // contact whose number LoadDataTask loaded as already intercepted.
            if(numbers.contains(cNumber)){
                holder.selectBox.setCheckedImmediately(true);
            }else{
                holder.selectBox.setCheckedImmediately(false);
            }
            Bitmap bitmap = ContactAsyncLoader.getPhotoByNumber(cNumber);
            if(bitmap != null){
                holder.thumbView.setImageBitmap(bitmap);
            }else{
                holder.thumbView.setImageDrawable(mDrawableProvider.getRectIcon(R.drawable.ic_person_white_48dp,cNumber));
            }

            // The new listener captures this row's number, so toggling adds or removes exactly
            // that string, the same one the row displays.
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        numbers.add(cNumber);
                    }else{
                        numbers.remove(cNumber);
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_item_contacts2, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) layout.findViewById(R.id.tv_name);
            holder.numberView = (TextView) layout.findViewById(R.id.tv_number);
            holder.selectBox = (CheckBox) layout.findViewById(R.id.cb_checkbox);
            holder.thumbView = (ImageView) layout.findViewById(R.id.iv_thumb);
            layout.setTag(holder);
            return layout;
        }

        @Override
        public Cursor swapCursor(Cursor newCursor) {
            // The indexer gets the new cursor before super.swapCursor notifies the list, so
            // section lookups made after that refresh read the new data.
            mAlphabetIndexer.setCursor(newCursor);
            return super.swapCursor(newCursor);
        }

        @Override
        public int getCount() {
            // Returns 0 while no cursor is loaded. The two section lookups below also return 0 in
            // that case, so the fast-scroll index works on an empty list.
            return getCursor() == null ? 0 : super.getCount();
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer.getSections();
        }

        @Override
        public int getPositionForSection(int i) {
            return getCursor() == null ? 0 : mAlphabetIndexer.getPositionForSection(i);
        }

        @Override
        public int getSectionForPosition(int i) {
            return getCursor() == null ? 0 : mAlphabetIndexer.getSectionForPosition(i);
        }
    }

    private class LogsAdapter extends CursorAdapter {
        /**
         * Formats the call time in the default time zone as month/day and hours:minutes:seconds;
         * the square brackets are literal text in the pattern.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("[MM/dd HH:mm:ss]");

        public LogsAdapter(Context context) {
            super(context, null, 0);
        }

        private class ViewHolder{
            TextView nameView;
            ImageView typeView;
            TextView numberView;
            TextView timeView;
            CheckBox selectBox;
            ImageView thumbView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            final String name = cursor.getString(LogsQuery.CACHED_NAME);
            final String number = cursor.getString(LogsQuery.NUMBER);
            int type = cursor.getInt(LogsQuery.TYPE);
            // When the call log has no cached name, the name is looked up by number. If that also
            // yields an empty result, the unknown label is shown.
            if(TextUtils.isEmpty(name)) {
                //查询联系人
                String contactName = ContactAsyncLoader.getNameByNumber(number);
                holder.nameView.setText(TextUtils.isEmpty(contactName) ? getString(R.string.unkown) : contactName);
            }else{
                holder.nameView.setText(name);
            }

            Bitmap bitmap = ContactAsyncLoader.getPhotoByNumber(number);
            if(bitmap != null){
                holder.thumbView.setImageBitmap(bitmap);
            }else{
                holder.thumbView.setImageDrawable(mDrawableProvider.getRectIcon(R.drawable.ic_person_white_48dp, number));
            }

            // Only the displayed text changes for "-1". The photo lookup, the placeholder icon and
            // the selection set still use the raw "-1".
            if(number.equals("-1")){
                holder.numberView.setText(getString(R.string.unkown_number));
            }else {
                holder.numberView.setText(number);
            }

            // Every type other than incoming and outgoing, missed included, gets the missed icon.
            if(type == CallLog.Calls.INCOMING_TYPE){
                holder.typeView.setImageResource(R.drawable.ic_call_in);
            }else if(type == CallLog.Calls.OUTGOING_TYPE){
                holder.typeView.setImageResource(R.drawable.ic_call_out);
            }else {
                holder.typeView.setImageResource(R.drawable.ic_call_missed_grey600_24dp);
            }
            // DATE is read as text and parsed as milliseconds since the epoch before formatting.
            holder.timeView.setText(sdf.format(new Date(Long.parseLong(cursor.getString(LogsQuery.DATE)))));
            holder.selectBox.setOnCheckedChangeListener(null);
            if(numbers.contains(number)){
                holder.selectBox.setCheckedImmediately(true);
            }else{
                holder.selectBox.setCheckedImmediately(false);
            }
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        numbers.add(number);
                    }else{
                        numbers.remove(number);
                    }
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_item_logs, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) layout.findViewById(R.id.tv_name);
            holder.typeView = (ImageView) layout.findViewById(R.id.iv_call_type);
            holder.numberView = (TextView) layout.findViewById(R.id.tv_number);
            holder.timeView = (TextView) layout.findViewById(R.id.tv_time);
            holder.selectBox = (CheckBox) layout.findViewById(R.id.cb_checkbox);
            holder.thumbView = (ImageView) layout.findViewById(R.id.iv_thumb);
            layout.setTag(holder);
            return layout;
        }
    }

    public interface ContactsQuery {
        // Column indexes in PROJECTION
        final static int ID = 0;
        /**
         * These indices follow the order of PROJECTION below; adding or moving a column there
         * means changing them.
         */
        final static int LOOKUP_KEY = 1;
        final static int DISPLAY_NAME = 2;
        final static int PHOTO_THUMBNAIL_DATA = 3;
        final static int SORT_KEY = 4;

        final static Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        final static Uri FILTER_URI = ContactsContract.Contacts.CONTENT_FILTER_URI;

        // The query projection (columns to fetch from the provider)

        @SuppressLint("InlinedApi")
        final static String SORT_ORDER =
                AppUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY
                        : ContactsContract.Contacts.DISPLAY_NAME;

        /**
         * The fourth column is the thumbnail URI on Honeycomb and later, and otherwise a second
         * _ID, so the column indices stay the same on both. The fifth column is whichever column
         * SORT_ORDER names.
         */
        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                (AppUtils.hasHoneycomb() ? ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI
                        : ContactsContract.Contacts._ID),
                SORT_ORDER,
        };


        /**
         * Keeps only contacts in a visible group that have a non-empty display name and at least
         * one phone number. The two branches differ only in which name column they test.
         */
        @SuppressLint("InlinedApi")
        final static String SELECTION =
                 AppUtils.hasHoneycomb() ?
                                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
                                        + "<>''"
                                        + " AND "
                                    + ContactsContract.Contacts.IN_VISIBLE_GROUP
                                    + "=1"
                                    + " AND "
                                    + ContactsContract.Contacts.HAS_PHONE_NUMBER
                                    + "=1" :
                                ContactsContract.Contacts.DISPLAY_NAME
                                        + "<>''" + " AND "
                                        + ContactsContract.Contacts.IN_VISIBLE_GROUP
                                        + "=1" + " AND "
                                        + ContactsContract.Contacts.HAS_PHONE_NUMBER
                                        + "=1";
    }

    public interface LogsQuery {
        /**
         * Positions in PROJECTION below, in the same order; bindView reads columns through these,
         * so the two must change together.
         */
        final static int ID = 0;
        final static int CACHED_NAME = 1;
        final static int NUMBER = 2;
        final static int DATE = 3;
        final static int TYPE = 4;

        final static Uri CONTENT_URI = CallLog.Calls.CONTENT_URI;

        /**
         * The provider's default call-log order.
         */
        @SuppressLint("InlinedApi")
        final static String SORT_ORDER = CallLog.Calls.DEFAULT_SORT_ORDER;

        @SuppressLint("InlinedApi")
        final static String[] PROJECTION = {
        	CallLog.Calls._ID,
        	CallLog.Calls.CACHED_NAME,
        	CallLog.Calls.NUMBER,
        	CallLog.Calls.DATE,
        	CallLog.Calls.TYPE
        };
    }
}
