/*
 * Lists each phone number that has recordings along with its recording count, a grand total and a
 * favorite count; the first three rows get rank badges. LoadContactTask reads the grouped counts
 * off the main thread, refills mData and refreshes the adapter. One second later, loadContact asks
 * ContactAsyncLoader for names and photos of the visible rows, and it does so again whenever
 * scrolling stops. The loader finds row views through tags set in onBindViewHolder:
 * "photo"+position on the image and the bare Integer position on the name. Taps become FilterEvent
 * posts over EventBus, and RecordChangeEvent and FavoriteChangeEvent trigger reloads.
 */
package com.galnetra.callrecorder.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.event.FavoriteChangeEvent;
import com.galnetra.callrecorder.event.FilterEvent;
import com.galnetra.callrecorder.event.RecordChangeEvent;
import com.galnetra.callrecorder.listener.OnItemClickListener;
import com.galnetra.callrecorder.loader.ContactAsyncLoader;
import com.galnetra.callrecorder.loader.LoadStateListener;
import com.galnetra.callrecorder.model.Contact;
import com.galnetra.callrecorder.view.SimpleDividerItemDecoration;
import com.galnetra.callrecorder.view.textdrawable.DrawableProvider;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mContactsView;
    private RecyclerView.Adapter<ViewHolder> mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * One map per number, with keys "number" and "count"; LoadContactTask refills this same list
     * rather than replacing it.
     */
    private List<Map<String,Object>> mData;
    private ContactAsyncLoader contactLoader;
    private TextView totalView,favoriteCountView;

    /**加载联系人信息*/
    private void loadContact(){
        // Only rows currently visible are fetched. The views captured below are null-checked in
        // the callbacks because findViewWithTag returns null when no child carries that tag.
        int first=mLayoutManager.findFirstVisibleItemPosition();
        int last=mLayoutManager.findLastVisibleItemPosition();
        // Returns when nothing is laid out (-1).
        if(first<0 || first>last) return;

        for(int i=first;i<=last;i++){
            // The tags come from onBindViewHolder: row 5 is found as "photo5" on the image and as
            // the Integer 5 on the name view.
            final ImageView photoView=(ImageView)mContactsView.findViewWithTag("photo"+i);
            final TextView nameView=(TextView)mContactsView.findViewWithTag(i);
            contactLoader.loadContact(mData.get(i), new LoadStateListener() {
                @Override
                public void onNameLoad(String name) {
                    if(nameView!=null)nameView.setText(name);
                }
                @Override
                public void onPhotoLoad(Bitmap bitmap) {
                    if(photoView!=null)photoView.setImageBitmap(bitmap);
                }
            });
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragments_contacts,container,false);
        // The loader must be set here, before the scroll listener or LoadContactTask can call
        // loadContact.
        contactLoader=ContactAsyncLoader.getInstance(getActivity());
        totalView=(TextView)rootView.findViewById(R.id.tv_all_count);
        favoriteCountView=(TextView)rootView.findViewById(R.id.tv_favorite_count);
        mContactsView=(RecyclerView)rootView.findViewById(R.id.rv_contacts);
        mLayoutManager=new LinearLayoutManager(getActivity());
        // Starts empty; LoadContactTask fills it once onResume runs.
        mData=new ArrayList<>();
        mAdapter=new ContactsAdapter(getActivity());
        mContactsView.setAdapter(mAdapter);
        mContactsView.setLayoutManager(mLayoutManager);
        mContactsView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), R.drawable.contact_divider));

        mContactsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Lookups wait for the idle state, so a fling does not start a name and photo load
                // for every row it passes.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    loadContact();
                }
            }
        });

        rootView.findViewById(R.id.rl_all).setOnClickListener(this);
        rootView.findViewById(R.id.rl_favorite).setOnClickListener(this);

        // The favorite count loads here once and afterwards only in response to events.
        new GetFavoriteCountTask().execute();

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // EventBus finds this class's onEvent methods by name at register; the unregister in
        // onDestroy ends delivery.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A record change can alter both the per-number counts and the favorite total, so both tasks
     * run.
     */
    public void onEvent(RecordChangeEvent event){
        new LoadContactTask().execute();
        new GetFavoriteCountTask().execute();
    }
    /**
     * Only the favorite total depends on favorites, so the list itself is not reloaded.
     */
    public void onEvent(FavoriteChangeEvent event){
        new GetFavoriteCountTask().execute();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads each time the fragment comes back to the
        // foreground.
        new LoadContactTask().execute();
    }

    @Override
    public void onClick(View v) {
        // The "all" row posts null, the favorite row posts the literal "favor", and a tapped
        // contact row posts its number through the adapter's listener.
        switch(v.getId()){
            case R.id.rl_all:
                EventBus.getDefault().post(new FilterEvent(null));
                break;
            case R.id.rl_favorite:
                EventBus.getDefault().post(new FilterEvent("favor"));
                break;
        }
    }

    /**
     * Reloads the per-number counts and their total. The results are kept in the task's fields and
     * applied to shared state only in onPostExecute, on the main thread.
     */
    private class LoadContactTask extends AsyncTask<Void,Integer,Boolean>{
        private RecordDao mRecordDao;
        private Map<String,Object> map;
        /** Built off the main thread and handed to the adapter in onPostExecute. */
        private List<Map<String,Object>> data=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The DAO is fetched on the main thread before doInBackground uses it.
            mRecordDao=RecordDao.getInstance();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each Contact becomes one row map; with counts 3 and 2, the rows show 3 and 2 and the
            // total is 5.
            List<Contact> list=mRecordDao.getGroupByNumber();
            int totalCount=0;
            for(Contact contact:list){
                map=new HashMap<>();
                map.put("number",contact.number);
                map.put("count",contact.count);
                data.add(map);
                totalCount+=contact.count;
            }
            // map is reused to carry only the total to onPostExecute; it holds no number.
            map=new HashMap<>();
            map.put("count",totalCount);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With an empty group list, the total shows 0.
            totalView.setText(map.get("count").toString());
            // mData is refilled on the main thread just before notifyDataSetChanged, so the
            // adapter never reads a half-built list.
            mData.clear();
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
            // The one-second delay gives the RecyclerView time to lay out and bind the new rows,
            // so that the tags loadContact looks for exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadContact();
                }
            },1000);

        }
    }
    /**异步获取收藏录音数*/
    private class GetFavoriteCountTask extends AsyncTask<Void,Integer,Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            // The count query runs on a background thread; onPostExecute only sets the text on the
            // main thread.
            return RecordDao.getInstance().getFavoriteCount();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            favoriteCountView.setText(String.valueOf(result));
        }
    }


    /**
     * Binds rows from mData. Names and photos already cached by ContactAsyncLoader show at once;
     * otherwise the row shows the number and a generated icon until loadContact fills them in.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ViewHolder>{
        /**
         * Tapping a row posts a FilterEvent with that row's number.
         */
        private OnItemClickListener itemClickListener=new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String number=(String)mData.get(position).get("number");
                EventBus.getDefault().post(new FilterEvent(number));
            }
        };
        private DrawableProvider mDrawableProvider;
        public ContactsAdapter(Context ctx){
            mDrawableProvider=new DrawableProvider(ctx);
        }
        @Override
        public int getItemCount() {
            return mData==null?0:mData.size();
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Map<String,Object> map=mData.get(position);
            final String number=String.valueOf(map.get("number"));
            // The static lookups are tried first, so rows that are already resolved appear at once
            // without waiting for loadContact.
            Bitmap bitmap=ContactAsyncLoader.getPhotoByNumber(number);
            // Tags are reset on every bind because holders are recycled: a holder moved from row 2
            // to row 9 must be found as "photo9", not "photo2".
            holder.thumbView.setTag("photo"+position);
            if(bitmap!=null){
                holder.thumbView.setImageBitmap(bitmap);
            }else{
                // Without a photo, an icon built from the person drawable and the number is shown
                // instead.
                holder.thumbView.setImageDrawable(mDrawableProvider.getRectIcon(R.drawable.ic_person_white_48dp,number));
            }
            if(number!=null){
                holder.numView.setText(number);
            }
            String name=ContactAsyncLoader.getNameByNumber(number);
            // The name falls back to the number until a name is known.
            if(name!=null){
                holder.nameView.setText(name);
            }
            else{
                holder.nameView.setText(number);
            }

            // The rank is set on every bind, including the clear for later rows, so a recycled
            // badge does not stay on a lower row.
            setRank(holder,position);
            holder.nameView.setTag(position);
            holder.countView.setText(String.valueOf(map.get("count")));
        }

        /**
         * Positions 0, 1 and 2 get rank_1 to rank_3; the image is cleared for any other position.
         */
        private void setRank(ViewHolder holder,int position){
            switch (position){
                case 0:
                    holder.rankView.setImageResource(R.drawable.rank_1);
                    break;
                case 1:
                    holder.rankView.setImageResource(R.drawable.rank_2);
                    break;
                case 2:
                    holder.rankView.setImageResource(R.drawable.rank_3);
                    break;
                default:
                    holder.rankView.setImageBitmap(null);
                    break;
            }
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View v= LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_contacts,container,false);
            return new ViewHolder(v,itemClickListener);
        }
    }

    /**
     * Looks up the row views once. The click reads getLayoutPosition at tap time, so a holder
     * reused for another row reports the row it shows now.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumbView,rankView;
        private TextView nameView,numView,countView;
        public ViewHolder(View view,final OnItemClickListener clickListener){
            super(view);
            thumbView=(ImageView)view.findViewById(R.id.iv_thumb);
            nameView=(TextView)view.findViewById(R.id.tv_record_name);
            numView=(TextView)view.findViewById(R.id.tv_record_number);
            countView=(TextView)view.findViewById(R.id.tv_count);
            rankView=(ImageView)view.findViewById(R.id.iv_rank);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }


}
