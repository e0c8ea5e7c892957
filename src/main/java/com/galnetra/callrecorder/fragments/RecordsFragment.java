/*
 * Shows the list of recorded calls and lets the user play, share, export, favorite, delete, sort
 * and filter them. LoadRecordsTask reads Record objects from RecordDao in the background, drops
 * those older than the age limit in the preferences, turns each into a string-keyed map and swaps
 * the maps into mData, which RecordsAdapter binds row by row. Commands from other screens, and
 * PlayState updates, arrive through the onEvent methods, which act on mData, mSelectMode and the
 * playing-row indices mCurItem and mLastItem. The fragment registers on the EventBus and starts
 * and binds PlayAudioService in onStart, then unregisters and unbinds in onStop, so events and the
 * service reference are only live between those two calls. Playback progress comes back as
 * PlayState events, and updatePlayView reflects it in the bottom play bar.
 */
package com.galnetra.callrecorder.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.common.Constants;
import com.galnetra.callrecorder.database.RecordDao;
import com.galnetra.callrecorder.event.DeleteEvent;
import com.galnetra.callrecorder.event.ExportEvent;
import com.galnetra.callrecorder.event.FavoriteChangeEvent;
import com.galnetra.callrecorder.event.FilterEvent;
import com.galnetra.callrecorder.event.PlayState;
import com.galnetra.callrecorder.event.RecordChangeEvent;
import com.galnetra.callrecorder.event.SelectEvent;
import com.galnetra.callrecorder.event.SelectModelChangeEvent;
import com.galnetra.callrecorder.event.ShareEvent;
import com.galnetra.callrecorder.event.SortEvent;
import com.galnetra.callrecorder.event.ToolbarState;
import com.galnetra.callrecorder.listener.HidingScrollListener;
import com.galnetra.callrecorder.loader.ContactAsyncLoader;
import com.galnetra.callrecorder.loader.LoadStateListener;
import com.galnetra.callrecorder.model.Record;
import com.galnetra.callrecorder.service.CloudService;
import com.galnetra.callrecorder.service.PlayAudioService;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.ContactUtil;
import com.galnetra.callrecorder.utils.DensityUtils;
import com.galnetra.callrecorder.utils.DialogUtil;
import com.galnetra.callrecorder.utils.FileUtils;
import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.ScreenUtils;
import com.galnetra.callrecorder.utils.ToastUtils;
import com.galnetra.callrecorder.view.CircleImageView;
import com.galnetra.callrecorder.view.SimpleDividerItemDecoration;
import com.galnetra.callrecorder.view.textdrawable.DrawableProvider;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Slider;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 通话录音界面
 */
public class RecordsFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Root of the inflated layout; the intro animation moves it and showNoRecord looks up the
     * empty-list panel inside it.
     */
    private View mRootView;
    private RecyclerView mRecordsView;
    /**
     * Source of the age-filter settings used by filterRecord and of the export folder used by
     * ExportRecordsTask.
     */
    private PreferenceHelper mPreference;
    private LinearLayoutManager mLayoutManager;
    /**
     * Binds straight from mData, so every change to mData has to be followed by one of its notify
     * calls before the list is redrawn.
     */
    private RecordsAdapter mAdapter;

    /**
     * Set only by mConnection once the bind completes and cleared on disconnect; it is null
     * between onStart and onServiceConnected.
     */
    private PlayAudioService mPlayAudioService;

    /**
     * 当前列表数据
     */
    private List<Map<String,Object>> mData;

    /**
     * 底部播放控制栏
     */
    private ImageView mPlayBtn;
    /**
     * Progress bar of the play bar. PLAY_PROGRESS sets it to a percentage, and a user drag passes
     * its new value to the service's setPosition.
     */
    private Slider mSlider;
    private View mPlayView;
    /**
     * Current and total play time, both written as mm:ss by costSdf and reset to 00:00 when
     * playback goes idle.
     */
    private TextView mCurrTimeView,mTotalTimeView;

    /**
     * Index in mData of the row last asked to play, and the row played before it. -1 means no row,
     * which keeps play() and updatePlayIcon from touching the list.
     */
    private int mCurItem,mLastItem;

    /**
     * Length of the slide used by showPlayView and hidePlayView, read from an integer resource.
     */
    private int mAnimDuration;

    /**
     * Whether the play bar is on screen. Both flags change only in onAnimationEnd, so a show or
     * hide request made during a slide is dropped rather than queued.
     */
    private boolean isFloatVisible;
    private boolean isAnimating;

    /**
     * 当前是否为选择模式
     */
    private int mSelectMode;

    /**
     * Only dismissed without animation and cleared in onPause in this class.
     */
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Pull-to-refresh reloads every record with the filter cleared; the spinner is stopped one
     * second after each load finishes.
     */
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * 需要过滤的号码
     */
    public String mFilterNumber;

    /**
     * Set when a FilterEvent starts a load, and used to ignore further FilterEvents until it
     * clears. loadContact clears it, as does LoadRecordsTask when it finds nothing to replace.
     */
    private boolean loading;

    /**
     * Formats a row's start time with the pattern held in the time_format string resource.
     */
    private SimpleDateFormat mSdf;


    /**
     * 动画效果变量部分
     */
    private boolean pendingIntroAnimation;
    /**
     * True while the list is not scrolling. It decides whether rows animate in on bind, and going
     * idle is what triggers contact loading for the visible rows.
     */
    private boolean scrollIdle;
    /**
     * Shared DAO instance used for single deletes, favorite toggles and batch deletes.
     */
    private RecordDao mRecordDao;

    /**
     * Minutes field wraps at the hour, so 3,725,000 ms (62 min 5 s) is shown as 02:05.
     */
    private SimpleDateFormat costSdf = new SimpleDateFormat("mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A null bundle means a fresh start rather than a restore, so the slide-in plays only
        // then; onStart consumes the flag.
        if (savedInstanceState == null) {
            pendingIntroAnimation = true;
        }

        scrollIdle = true;
        // No row is playing or was playing when the view is first built.
        mCurItem = -1;
        mLastItem = -1;
        mSdf = new SimpleDateFormat(getString(R.string.time_format));
        // Durations are plain milliseconds, so they are formatted in GMT, free of the zone's offset.
        costSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        mPreference = new PreferenceHelper(getContext());
        mRootView = inflater.inflate(R.layout.fragments_records,container,false);
        mAnimDuration = getResources().getInteger(R.integer.show_animation_duration);
        mRecordDao = RecordDao.getInstance();
        initList(mRootView);
        initBottom(mRootView);
        mPlayView = mRootView.findViewById(R.id.rl_bottom);
        isFloatVisible = true;
        mPlayView.setOnClickListener(this);
        // Starts empty; the first real data comes from the LoadRecordsTask run in onResume.
        mData = new ArrayList<>();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initial load data
        new LoadRecordsTask().execute(mFilterNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomSheetDialog != null){
            mBottomSheetDialog.dismissImmediately();
            mBottomSheetDialog = null;
        }
    }

    /**
     * 第一次进入时的动画
     */
    @SuppressLint("NewApi")
    private void startIntroAnimation() {
        mRootView.setTranslationY(ScreenUtils.getScreenHeight(getActivity()));
        mRootView.animate()
                .translationY(0)
                .setDuration(600)
                .setStartDelay(300);
    }

    /**
     * 初始化录音列表
     */
    private void initList(View rootView){
        mContactLoader = ContactAsyncLoader.getInstance(getActivity());
        mRecordsView = (RecyclerView) rootView.findViewById(R.id.rv_records);
        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_record);
        mSwipeLayout.setColorSchemeResources(R.color.blue, R.color.orange, R.color.green);
        mSwipeLayout.setProgressViewEndTarget(true, DensityUtils.dp2px(getActivity(),100));

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The null is wrapped in a one-element array so params[0] exists and is null;
                // LoadRecordsTask then loads all records and clears mFilterNumber.
                new LoadRecordsTask().execute(new String[]{null});
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new RecordsAdapter();
        mRecordsView.setAdapter(mAdapter);
        mRecordsView.setLayoutManager(mLayoutManager);
        mRecordsView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        // HidingScrollListener decides when to call onShow and onHide; they slide the play bar in
        // and out and post a matching ToolbarState.
        mRecordsView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onShow() {
                showPlayView();
            }

            @Override
            public void onHide() {
                hidePlayView();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                L.d("newState:"+newState);
                // Contact info is loaded only once scrolling stops; while scrolling, scrollIdle
                // also suppresses the bind animations.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    //当前没有滚动
                    scrollIdle = true;
                    loadContact();
                }else{
                    //正在滚动
                    scrollIdle = false;
                }
            }
        });
    }

    /**
     * 为数据加载联系人信息以及头像信息
     */
    private ContactAsyncLoader mContactLoader;
    /**
     * For each row on screen, looks up the name and photo views by the tags onBindViewHolder set,
     * then asks ContactAsyncLoader to fill them in through callbacks. For example, with rows 3 to
     * 9 visible it makes seven requests. A row whose view is not found still gets a request, and
     * the callbacks then skip the null view. loading is cleared on both branches, which ends the
     * cycle a FilterEvent started.
     */
    private void loadContact() {
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 when nothing is laid out, for example on an
        // empty list, and then no request is made.
        if(first >=0 && first <=last){
            for(int i=first;i<=last;i++){
                final ImageView photoView  = (ImageView) mRecordsView.findViewWithTag("photo"+i);
                // The name view is tagged with the Integer position and the photo view with the
                // String "photo"+position, so the two lookups cannot match each other's view.
                final TextView nameView = (TextView) mRecordsView.findViewWithTag(i);
                mContactLoader.loadContact(mData.get(i), new LoadStateListener() {
                    @Override
                    public void onNameLoad(String name) {
                        if(nameView != null)
                            nameView.setText(name);
                    }

                    @Override
                    public void onPhotoLoad(Bitmap bitmap) {
                        if(photoView != null)
                            photoView.setImageBitmap(bitmap);
                    }
                });
            }
            loading = false;
        }else{
            loading = false;
        }
    }


    /**
     * 初始化底部播放条
     * @param rootView
     */
    private void initBottom(View rootView) {
        mSlider = (Slider) rootView.findViewById(R.id.sb_play_progress);
        mSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider view, boolean fromUser, float oldPos,
                                          float newPos, int oldValue, int newValue) {
                if (fromUser) {
                    mPlayAudioService.setPosition(newValue);
                }
            }
        });

        mCurrTimeView = (TextView) rootView.findViewById(R.id.tv_current_time);
        mTotalTimeView = (TextView) rootView.findViewById(R.id.tv_total_time);

        mPlayBtn = (ImageView) rootView.findViewById(R.id.btn_play);
        // Handled in onClick, which plays the row held in mCurItem.
        mPlayBtn.setOnClickListener(this);

    }

    /**
     * 选择模式切换，进入多选模式时清空选中状态
     */
    public void onEvent(SelectModelChangeEvent event){
        mSelectMode = event.selectMode;

        if(mSelectMode == SelectModelChangeEvent.SELECTED_MULTI){
            for(Map<String,Object> map : mData){
                map.put("checked",false);
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除事件处理
     * @param event
     */
    public void onEvent(DeleteEvent event){
        final List<String> ids = new ArrayList<>();
        int selCount = 0;
        for(Map<String,Object> map : mData){
            // Every map built by LoadRecordsTask carries a boolean "checked", which this unboxing
            // cast relies on.
            if((boolean)map.get("checked")) {
                selCount ++;
                ids.add(String.valueOf(map.get("id")));
            }
        }
        if(selCount == 0) return;

        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.delete_selected))
                .content(String.format(getString(R.string.delete_selected_items),selCount))
                .positiveText(getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        new DeleteRecordsTask().execute(ids);
                    }
                })
                .negativeText(getString(R.string.cancel))
                .negativeColorRes(R.color.grey_500)
                .show();
    }

    /**
     * 导出事件处理
     * @param event
     */
    public void onEvent(ExportEvent event){
        final List<Map<String,Object>> list = new ArrayList<>();
        int selCount = 0;
        for(Map<String,Object> map : mData){
            if((boolean) map.get("checked")){
                selCount ++;
                list.add(map);
            }
        }

        if(selCount == 0) return;

        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.export_selected))
                .content(String.format(getString(R.string.export_selected_items),selCount))
                .positiveText(getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        new ExportRecordsTask().execute(list);
                    }
                })
                .negativeColorRes(R.color.grey_500)
                .negativeText(getString(R.string.cancel))
                .show();
    }

    /**
     * 分享录音文件事件处理
     * @param event
     */
    public void onEvent(ShareEvent event){
        List<Map<String,Object>> list = new ArrayList<>();
        for(Map<String,Object> map : mData){
            if((boolean) map.get("checked")){
                list.add(map);
            }
        }
        if(list.size() == 0) return;
        // show share dialog
        new ShareRecordsTask().execute(list);
    }

    /**
     * 按照电话号码筛选录音文件事件
     * @param event
     */
    public void onEvent(FilterEvent event){
        if(!loading){
            loading = true;
            // 重新加载
            new LoadRecordsTask().execute(event.number);
        }
    }

    /**
     * Playback updates from the service are only shown in the play bar and the row icons; mData
     * does not change.
     */
    public void onEvent(PlayState state){
        updatePlayView(state);
    }

    /**
     * Checks or unchecks every row at once, then rebinds all rows so their checkboxes follow.
     */
    public void onEvent(SelectEvent select){
        for(Map<String,Object> map : mData){
            map.put("checked",select.selectAll);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 录音列表排序
     * @param event
     */
    public void onEvent(final SortEvent event){
        Collections.sort(mData, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                int result;
                if(event.mType == SortEvent.SORT_BY_LENGTH){
                    // 时长排序
                    int lT = (int) lhs.get("cost_time");
                    int rT = (int) rhs.get("cost_time");
                    if(lT>rT)
                        result = -1;
                    else if(lT == rT)
                        result = 0;
                    else
                        result = 1;
                }else{
                    //按照日期排序
                    long lT = Long.parseLong((String) lhs.get("end_time"));
                    long rT = Long.parseLong((String) rhs.get("end_time"));
                    if(lT>rT)
                        result = -1;
                    else if(lT == rT)
                        result = 0;
                    else
                        result = 1;
                }
                return result;
            }
        });

        mAdapter.notifyDataSetChanged();
    }


    /**
     * 每次切换播放或播放完成后需要将上一个图标修改
     */
    private void updatePlayIcon(){
        L.e("updatePlayIcon>>Last:"+mLastItem+" Current:"+mCurItem);
        if(mLastItem != mCurItem && mLastItem != -1 && isPlaying(mLastItem)) {
            mAdapter.notifyItemChanged(mLastItem);
        }
        if(mCurItem != -1){
            mAdapter.notifyItemChanged(mCurItem);
        }
    }

    /**
     * 根据position获取对应position是否正在播放
     * @param position
     * @return
     */
    private boolean isPlaying(int position){
        View view = null;
        if(mRecordsView.findViewHolderForLayoutPosition(position) != null){
            view = mRecordsView.findViewHolderForLayoutPosition(position).itemView;
        }
        return (view != null && view.getTag() != null && (boolean)view.getTag());
    }

    /**
     * 处理UI更新
     * @param state
     */
    private void updatePlayView(PlayState state) {
        // Start, pause, idle and progress update the bar; any other state, PLAY_STOP included,
        // changes nothing.
        switch (state.state){
            case PlayState.PLAY_START:
                //play
                mCurrTimeView.setText(costSdf.format(new Date(mPlayAudioService.getCurrentTime())));
                mTotalTimeView.setText(costSdf.format(new Date(mPlayAudioService.getDurationTime())));
                mPlayBtn.setImageResource(R.drawable.bg_pause);
                updatePlayIcon();
                break;
            case PlayState.PLAY_PAUSE:
                //pause
                mPlayBtn.setImageResource(R.drawable.bg_play);
                updatePlayIcon();
                break;
            case PlayState.PLAY_IDLE:
                //stop
                mCurrTimeView.setText("00:00");
                mTotalTimeView.setText("00:00");
                mPlayBtn.setImageResource(R.drawable.bg_play);
                updatePlayIcon();
                mSlider.setValue(0f,false);
                break;
            case PlayState.PLAY_PROGRESS:
                // current progress
                if(!mSlider.isFocused()){
                    mCurrTimeView.setText(costSdf.format(new Date(state.position)));
                    // The slider works in percent. Position 90,000 of duration 120,000 gives
                    // 9,000,000 / 120,000 = 75. The 100L makes the product a long before dividing.
                    int pos = (int) (state.position * 100L / state.duration);
                    mSlider.setValue(pos,false);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(mPlayView);
        // start service
        getActivity().startService(new Intent(getActivity(), PlayAudioService.class));
        getActivity().bindService(new Intent(getActivity(), PlayAudioService.class), mConnection, Context.BIND_AUTO_CREATE);
        if (pendingIntroAnimation) {
            pendingIntroAnimation = false;
            if (AppUtils.hasHoneycomb()) {
                startIntroAnimation();
            }
        }
    }

    @Override
    public void onStop() {
        // Undoes what onStart set up, so no events reach the fragment and the connection is
        // released while it is stopped.
        super.onStop();
        EventBus.getDefault().unregister(this);
        getActivity().unbindService(mConnection);

    }

    /**
     * 显示播放浮层
     */
    private void showPlayView(){
        if(!isAnimating && !isFloatVisible) {
            EventBus.getDefault().post(new ToolbarState(true));
            isAnimating = true;
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(mAnimDuration);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    isFloatVisible =true;
                }
            });
            mPlayView.startAnimation(animation);
        }
    }

    /**
     * 隐藏播放浮层
     */
    private void hidePlayView(){
        if(!isAnimating && isFloatVisible) {
            EventBus.getDefault().post(new ToolbarState(false));
            isAnimating = true;
            TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                    1.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(mAnimDuration);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    isFloatVisible = false;
                }
            });
            mPlayView.startAnimation(animation);
        }
    }

    /**
     * 播放
     */
    private void play(){
        if(mCurItem >= mData.size() || mCurItem<0) return;
        if(!isFloatVisible){
            showPlayView();
        }
        mPlayAudioService.play(mData.get(mCurItem));
    }

    /**
     * 删除
     */
    private void delete(final int position){
        if(position >= mData.size() || position < 0) return;
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.delete_selected))
                .content(getString(R.string.delete_record))
                .positiveText(getString(R.string.ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // delete record
                        String id = (String) mData.get(position).get("id");
                        boolean result = mRecordDao.deleteRecord(id,"favor".equals(mFilterNumber));
                        if(result){
                            mAdapter.notifyItemRemoved(position);
                            mData.remove(position);
                        }else{
                            if(!"favor".equals(mFilterNumber))
                                ToastUtils.showToast(getContext(),getString(R.string.delete_in_favor));
                        }
                    }
                })
                .negativeColorRes(R.color.grey_500)
                .negativeText(getString(R.string.cancel))
                .show();
    }

    /**
     * 分享单个录音文件
     */
    private void doShare(int position){
        //分享
        if(position >= mData.size() || position < 0) return;
        //copy一份到分享目录在进行分享
        File shareFolder = prepareShareFolder(false);
        Map<String,Object> map = mData.get(position);
        String fileName = (String) map.get("file_name");
        String number = (String) map.get("number");
        String name = ContactAsyncLoader.getNameByNumber(number);
        File newFile = new File(shareFolder,(name == null?"":name + "_") + fileName + ".3gp");
        boolean result = FileUtils.copy(new File(Constants.FILE_PATH + fileName),newFile);
        if(!result){
            ToastUtils.showToast(getActivity(),getString(R.string.share_failed));
        }else{
            prepareUpload(2,Constants.FILE_PATH + fileName);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("*/*");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_record_file));
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(newFile));
            startActivity(Intent.createChooser(emailIntent,getString(R.string.share_record_file)));
        }

    }

    /**
     * Hands a file path to CloudService with a type code; this class uses 2 when sharing and 3
     * when adding a favorite.
     */
    private void prepareUpload(int type,String path){
        Intent intent = new Intent(getContext(), CloudService.class);
        intent.putExtra("type",type);
        intent.putExtra("path", path);
        getActivity().startService(intent);
    }

    /**
     * 将当前选中项收藏或取消收藏
     * @param position
     */
    private void doFavorite(int position){
        if(position >= mData.size()) return;
        Map<String,Object> map = mData.get(position);
        boolean currentFavorite = (int) map.get("favor") == 1;
        if(!currentFavorite) {
            // 收藏，请求上传云端
            prepareUpload(3,Constants.FILE_PATH + map.get("file_name"));
        }

        String id = (String) map.get("id");
        boolean result = mRecordDao.favorRecord(id,!currentFavorite);
        if(result){
            mData.get(position).put("favor",currentFavorite?0:1);
            mAdapter.notifyItemChanged(position);
            EventBus.getDefault().post(new FavoriteChangeEvent());
            ToastUtils.showToast(getActivity(),getString(currentFavorite?R.string.favorite_cancel:R.string.favorite_ok));
        }else{
            ToastUtils.showToast(getActivity(),getString(R.string.operation_failed));
        }
    }

    /**
     * Creates the share folder if it is missing. When clean is true, an existing folder is handed
     * to FileUtils.deleteFile instead. The File object is returned in either case.
     */
    private File prepareShareFolder(boolean clean){
        File shareFolder = new File(Constants.SHARE_PATH);
        if(shareFolder.exists()){
            if(clean)
                FileUtils.deleteFile(shareFolder);
        }else{
            shareFolder.mkdirs();
        }
        return shareFolder;
    }

    /**
     * 通过设置来过滤时长
     * @param records
     */
    private void filterRecord(List<Record> records){
        if(mPreference.isFilterEnable() && mPreference.getFilterTime() != 0){
            // filter to delete
            int time = mPreference.getFilterTime();
            Date date = new Date();
            long dayTime = 24*60*60*1000;
            Iterator<Record> it = records.iterator();
            while (it.hasNext()){
                Record record = it.next();
                long age = date.getTime() - Long.parseLong(record.startTime);
                // Whole days since the record started, truncated. With a limit of 3, a record 3.9
                // days old gives days = 3 and stays, while one 4.1 days old gives 4 and is removed.
                // Only the in-memory list is trimmed here.
                long days = age/dayTime;
                if(days > time){
                    it.remove();
                }
            }
        }
    }

    // 播放服务初始化
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPlayAudioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayAudioService = ((PlayAudioService.LocalBinder)service).getService();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_play:
                play();
                break;
        }
    }

    /**
     * 打电话
     */
    private void doCall(int position){
        if(position >= mData.size() || position < 0) return;
        Object number = mData.get(position).get("number");
        if(number != null){
            //make a call
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 展开更多选项
     */
    private void showBottomMenu(final int position){
        boolean favor = (int)mData.get(position).get("favor") ==1;
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(getContext());
        adapter.add(new MaterialSimpleListItem.Builder(getContext())
                .content(getString(R.string.play_record))
                .icon(R.drawable.ic_play_item)
                .backgroundColor(Color.WHITE)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getContext())
                .content(getString(R.string.make_call))
                .icon(R.drawable.ic_call_item)
                .backgroundColor(Color.WHITE)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getContext())
                .content(getString(R.string.share_record))
                .icon(R.drawable.ic_share)
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(getContext())
                .content(favor?getString(R.string.cancel_favorite):getString(R.string.favorite_record))
                .icon(favor?R.drawable.ic_favor_item : R.drawable.ic_un_favor)
                .backgroundColor(Color.WHITE)
                .build());
        adapter.add(new MaterialSimpleListItem.Builder(getContext())
                .content(getString(R.string.delete_record3))
                .icon(R.drawable.ic_delete_item)
                .backgroundColor(Color.WHITE)
                .build());
        new MaterialDialog.Builder(getContext())
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // play sound
                                mLastItem = mCurItem;
                                mCurItem = position;
                                play();
                                break;
                            case 1:
                                // make call
                                doCall(position);
                                break;
                            case 2:
                                // share
                                doShare(position);
                                break;
                            case 3:
                                //favorite
                                doFavorite(position);
                                break;
                            case 4:
                                // delete item
                                delete(position);
                                break;
                        }
                        // The menu closes after any choice, including ones that open their own
                        // dialog.
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Listeners are set once per holder and read getLayoutPosition when fired, because a holder is
     * reused for different rows as the list scrolls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView thumbView;
        private TextView nameView,numView,recordTimeView,costTimeView;
        private ImageView typeView,playView;
        private CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            thumbView = (CircleImageView) view.findViewById(R.id.iv_thumb);
            nameView = (TextView) view.findViewById(R.id.tv_record_name);
            numView = (TextView) view.findViewById(R.id.tv_record_number);
            checkBox = (CheckBox) view.findViewById(R.id.cb_checkbox);
            recordTimeView = (TextView) view.findViewById(R.id.tv_record_start_time);
            typeView = (ImageView) view.findViewById(R.id.iv_call_type);
            costTimeView = (TextView) view.findViewById(R.id.tv_record_cost_time);
            // Keeps the map's "checked" in step with the checkbox, which is what the delete,
            // export and share handlers read.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getLayoutPosition();
                    mData.get(position).put("checked",isChecked);
                }
            });

            playView = (ImageView) view.findViewById(R.id.iv_play);

            // Tapping the avatar toggles the favorite in either mode.
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFavorite(getLayoutPosition());
                }
            });

            // The play area starts playback only in normal mode. mLastItem changes only when
            // another row is chosen, so tapping the playing row again keeps the previous row for
            // updatePlayIcon.
            view.findViewById(R.id.rl_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSelectMode == SelectModelChangeEvent.SELECTED_NORMAL) {
                        int position = getLayoutPosition();
                        if(position != mCurItem)
                            mLastItem = mCurItem;
                        mCurItem = position;
                        play();
                    }
                }
            });

            // In multi-select mode a tap toggles the row's check in both the map and the checkbox;
            // in normal mode it opens the action menu.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    if(mSelectMode == SelectModelChangeEvent.SELECTED_MULTI){
                        //多选事件
                        boolean currentCheck = (boolean) mData.get(position).get("checked");
                        mData.get(position).put("checked",!currentCheck);
                        ((CheckBox)v.findViewById(R.id.cb_checkbox)).setChecked(!currentCheck);
                    }else{
                        showBottomMenu(position);
                    }
                }
            });

            // A long press in normal mode switches to multi-select and checks the pressed row, and
            // returns true so the press is consumed. In multi-select mode it returns false and the
            // press stays unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(mSelectMode == SelectModelChangeEvent.SELECTED_NORMAL) {
                        mSelectMode = SelectModelChangeEvent.SELECTED_MULTI;
                        EventBus.getDefault().post(new SelectModelChangeEvent(mSelectMode));
                        mData.get(getLayoutPosition()).put("checked", true);
                        ((CheckBox) v.findViewById(R.id.cb_checkbox)).setChecked(true);
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Binds rows straight from mData and reads the fragment's mSelectMode, mCurItem and
     * mPlayAudioService to choose each row's controls. Creating it resets the fragment to normal
     * mode.
     */
    public class RecordsAdapter extends RecyclerView.Adapter<ViewHolder>{
        private DrawableProvider mDrawableProvider;

        public RecordsAdapter(){
            mSelectMode = SelectModelChangeEvent.SELECTED_NORMAL;
            mDrawableProvider = new DrawableProvider(getActivity());
        }

        @Override
        public int getItemCount() {
            // mData is still null when this adapter is first attached in initList.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Name and photo come from the loader's lookups, with the number and a generated icon
            // as fallbacks. A found name is also stored in the map under "name". Favorites get a
            // border colored from the number and 4 dp wide, others a divider-colored 2 dp border.
            // In multi-select mode the checkbox mirrors "checked". Otherwise the play icon shows
            // pause only for mCurItem while the service is playing.
            Map<String,Object> map = mData.get(position);
            String num = String.valueOf(map.get("number"));
            String name = ContactAsyncLoader.getNameByNumber(num);
            // These tags are what loadContact searches for when it fills in contact data after
            // scrolling stops.
            holder.nameView.setTag(position);
            if(name != null){
                holder.nameView.setText(name);
                map.put("name",name);
            }else{
                holder.nameView.setText(num);
            }

            Bitmap bitmap = ContactAsyncLoader.getPhotoByNumber(num);
            if(bitmap != null){
                holder.thumbView.setImageBitmap(bitmap);
            }else{
                holder.thumbView.setImageDrawable(mDrawableProvider.getRectIcon(R.drawable.ic_person_white_48dp,num));
            }
            showThumbView(holder.thumbView);
            holder.thumbView.setTag("photo"+position);
            int favor = (int) map.get("favor");
            holder.thumbView.setBorderColor(ContextCompat.getColor(getActivity(),favor == 1? ContactUtil.getBorderColor(num):R.color.divider_color));
            holder.thumbView.setBorderWidth(DensityUtils.dp2px(getActivity(),favor == 1? 4:2));
            holder.numView.setText(num);
            long startTime = Long.parseLong(String.valueOf(map.get("start_time")));
            holder.recordTimeView.setText(mSdf.format(new Date(startTime)));
            // cost_time is passed as a Number, which DateFormat.format reads as milliseconds:
            // 65,000 gives 01:05.
            holder.costTimeView.setText(costSdf.format(map.get("cost_time")));
            int type = (int) map.get("type");
            // Type 0 gets the incoming-call icon; every other value gets the outgoing one.
            if(type == 0){
                //电话呼入
                holder.typeView.setImageResource(R.drawable.ic_call_in);
            }else{
                //电话呼出
                holder.typeView.setImageResource(R.drawable.ic_call_out);
            }

            if(mSelectMode == SelectModelChangeEvent.SELECTED_MULTI) {
                //当前为多选模式
                showCheckbox(holder, true);
                if ((boolean) map.get("checked")) {
                    holder.checkBox.setCheckedImmediately(true);
                } else {
                    holder.checkBox.setCheckedImmediately(false);
                }
            }else{
                //当前为普通模式
                showCheckbox(holder, false);
                // Until the service is bound every row shows the play icon, and its Boolean tag is
                // false for isPlaying.
                if(mPlayAudioService != null && mPlayAudioService.isPlaying() && mCurItem == position){
                    //该view正在播放
                    holder.itemView.setTag(true);
                    holder.playView.setImageResource(R.drawable.bg_quick_pause);
                }else{
                    holder.itemView.setTag(false);
                    holder.playView.setImageResource(R.drawable.bg_quick_play);
                }
            }
        }

        @SuppressLint("NewApi")
        private void showThumbView(ImageView thumbView){
            if(AppUtils.hasHoneycomb() && scrollIdle){
                thumbView.setAlpha(0);
                thumbView.setScaleX(0f);
                thumbView.setScaleY(0f);
                thumbView.animate().alpha(1f).setDuration(300).start();
                thumbView.animate().scaleX(1f).setDuration(300).start();
                thumbView.animate().scaleY(1f).setDuration(300).start();
            }
        }

        @SuppressLint("NewApi")
        private void showItemChange(ViewHolder holder,boolean isSelectMode){
            if(isSelectMode){
                // 当前为多选模式
                if(AppUtils.hasHoneycomb() && scrollIdle){
                    holder.checkBox.setScaleX(0f);
                    holder.checkBox.setScaleY(0f);
                    holder.checkBox.animate().scaleX(1f).setDuration(300).start();
                    holder.checkBox.animate().scaleY(1f).setDuration(300).start();
                }
            }else{
                // 正常播放模式
                if(AppUtils.hasHoneycomb() && scrollIdle){
                    holder.playView.setScaleX(0f);
                    holder.playView.setScaleY(0f);
                    holder.playView.animate().scaleX(1f).setDuration(300).start();
                    holder.playView.animate().scaleY(1f).setDuration(300).start();
                }
            }
        }

        /**
         * The checkbox and the play icon are never shown together: multi-select shows only the
         * checkbox, normal mode only the play icon.
         */
        private void showCheckbox(ViewHolder holder,boolean show){
            if(show){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.playView.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
                holder.playView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_record,container,false);
            return new ViewHolder(v);
        }
    }


    /**
     * 读取数据，默认加载所有
     */
    private class LoadRecordsTask extends AsyncTask<String,Integer,Boolean> {
        private RecordDao mRecordDao;
        /** Built off the main thread and handed to the adapter in onPostExecute. */
        private List<Map<String,Object>> data = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Fetched on the main thread before doInBackground runs.
            mRecordDao = RecordDao.getInstance();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            mFilterNumber = params[0];
            List<Record> records;
            if(TextUtils.isEmpty(params[0])) {
                mFilterNumber = null;
                records = mRecordDao.getAllRecord();
            }
            else if("favor".equals(mFilterNumber)) records = mRecordDao.getFavorRecords();
            else records = mRecordDao.getRecordsByNumber(params[0]); //查单个号码

            boolean needUpdate = false;

            filterRecord(records);
            // If both lists are empty, mData.size() == 0 sets needUpdate with no rows, which leads
            // to the empty panel. The get(0) calls run only when both sizes are equal and
            // non-zero.
            if(mData.size() != records.size() || mData.size() == 0 || !records.get(0).id.equals(mData.get(0).get("id"))){
                for (Record record : records) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", record.id);
                    map.put("number", record.number);
                    map.put("start_time", record.startTime);
                    map.put("cost_time", record.costTime);
                    map.put("file_name", record.fileName);
                    map.put("type", record.type);
                    map.put("end_time", record.endTime);
                    map.put("upload_time", record.uploadTime);
                    map.put("favor",record.favor);
                    map.put("checked", false);
                    data.add(map);
                }
                needUpdate = true;
            }

            return needUpdate;
        }

        @Override
        protected void onPostExecute(Boolean needUpdate) {
            // The contents are swapped into the existing mData list, so the adapter keeps the same
            // list object. Contact data is loaded 500 ms later through loadContact, which also
            // clears loading; when nothing changed, loading is cleared here instead.
            if(needUpdate){
                mData.clear();
                mData.addAll(data);
                mAdapter.notifyDataSetChanged();
                //加载联系人信息
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadContact();
                    }
                },500);
                showNoRecord(mData.size() == 0);
            }else{
                loading = false;
            }
            // The refresh spinner stops one second after every load, whether or not the data
            // changed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(false);
                }
            },1000);
        }
    }


    /**
     * 删除选中的多个录音文件
     */
    private class DeleteRecordsTask extends AsyncTask<List<String>,Integer,Integer>{
        private int totalCount;

        @Override
        protected void onPreExecute() {
            DialogUtil.showProgressDialog(getActivity(), getFragmentManager());
        }

        @Override
        protected Integer doInBackground(List<String>... params) {
            List<String> ids = params[0];
            totalCount = ids.size();
            int failCount = 0;
            for(String id : ids){
                boolean result = mRecordDao.deleteRecord(id,"favor".equals(mFilterNumber));
                if(!result) failCount++;
            }
            return failCount;
        }

        @Override
        protected void onPostExecute(Integer failCount) {
            super.onPostExecute(failCount);
            // Playback is stopped before the list is reloaded, whatever the result.
            mPlayAudioService.stop();
            int successCount = totalCount - failCount;
            ToastUtils.showToast(getActivity(),String.format(getString(R.string.delete_result),successCount));
            mSelectMode = SelectModelChangeEvent.SELECTED_NORMAL;
            for(Map<String,Object> map : mData){
                map.put("checked",false);
            }
            // Posted after the checks are cleared; this fragment receives it too and rebinds the
            // rows without checkboxes.
            EventBus.getDefault().post(new SelectModelChangeEvent(mSelectMode));
            if(successCount !=0){
                // Other screens are told about the change only if at least one record was deleted.
                EventBus.getDefault().post(new RecordChangeEvent());
            }
            // Reloads all records and clears any active filter.
            new LoadRecordsTask().execute(new String[]{null});
            DialogUtil.cancelProgressDialog();
        }
    }

    /**
     * 导出选中的多个录音文件
     */
    private class ExportRecordsTask extends AsyncTask<List<Map<String,Object>>,Integer,Integer>{
        private int totalCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(getActivity(), getFragmentManager());
        }

        @Override
        protected Integer doInBackground(List<Map<String,Object>>... params) {
            List<Map<String,Object>> list = params[0];
            totalCount = list.size();
            String rootPath = mPreference.getRecordFolder();
            int failNum = 0;
            for(Map<String,Object> map : list){
                String fileName = (String) map.get("file_name");
                String number = (String) map.get("number");
                String name = ContactAsyncLoader.getNameByNumber(number);
                File folder = new File(rootPath,name == null?number:name);
                // Each subfolder is created the first time a row needs it; rows for the same
                // contact share one folder.
                if(!folder.exists()){
                    folder.mkdirs();
                }
                boolean result = FileUtils.copy(new File(Constants.FILE_PATH + fileName),new File(folder,fileName+".3gp"));
                if(!result) failNum++;
            }

            return failNum;
        }

        @Override
        protected void onPostExecute(Integer failNum) {
            super.onPostExecute(failNum);
            int successNum = totalCount - failNum;
            ToastUtils.showToast(getActivity(),String.format(getString(R.string.export_result),successNum,failNum));
            mSelectMode = SelectModelChangeEvent.SELECTED_NORMAL;
            for(Map<String,Object> map : mData){
                map.put("checked",false);
            }
            // Rows are rebound here and again when the posted mode change comes back; unlike
            // delete, nothing is reloaded.
            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new SelectModelChangeEvent(mSelectMode));
            DialogUtil.cancelProgressDialog();
        }
    }

    /**
     * 分享选中的多条文件
     */
    private class ShareRecordsTask extends AsyncTask<List<Map<String,Object>>,Integer,Integer>{

        /**
         * Uris of the copies that succeeded; filled in doInBackground and read in onPostExecute.
         */
        private ArrayList<Uri> files;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showProgressDialog(getActivity(), getFragmentManager());
        }

        @Override
        protected Integer doInBackground(List<Map<String, Object>>... params) {
            //copy一份到分享目录在进行分享
            File shareFolder = prepareShareFolder(true);
            List<Map<String,Object>> records = params[0];
            files = new ArrayList<>();
            for(Map<String,Object> map : records){
                String fileName = (String) map.get("file_name");
                String number = (String) map.get("number");
                String name = ContactAsyncLoader.getNameByNumber(number);
                File newFile = new File(shareFolder,(name == null?"":name + "_") + fileName + ".3gp");
                // Only copies that succeeded are shared; the others are counted as failed.
                if(FileUtils.copy(new File(Constants.FILE_PATH + fileName),newFile)) files.add(Uri.fromFile(newFile));
            }

            // Failures are what was selected minus what was copied: three selected and two copied
            // gives 1.
            return records.size() - files.size();
        }

        @Override
        protected void onPostExecute(Integer failCount) {
            super.onPostExecute(failCount);
            // The send intent goes out even with failures and carries only the copies that
            // succeeded. It is started directly, without the chooser that doShare uses.
            if(failCount != 0) ToastUtils.showToast(getActivity(),getString(R.string.share_failed));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_record_file));
            intent.setType("application/octet-stream");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intent);
            DialogUtil.cancelProgressDialog();
        }
    }

    /**
     * The empty-list panel and the play bar are never shown together: with no records the bar is
     * hidden, otherwise the panel is.
     */
    private void showNoRecord(boolean show){
        if(show){
            mRootView.findViewById(R.id.rl_no_record).setVisibility(View.VISIBLE);
            mPlayView.setVisibility(View.GONE);
        }else{
            mRootView.findViewById(R.id.rl_no_record).setVisibility(View.GONE);
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

}
