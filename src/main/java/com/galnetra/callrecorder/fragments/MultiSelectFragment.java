/*
 * Selection-mode toolbar in which each button and the select-all checkbox posts an EventBus event
 * instead of acting itself. Back posts SelectModelChangeEvent with SELECTED_NORMAL, while delete,
 * export and share post their marker events. Each checkbox change posts a SelectEvent carrying the
 * new checked state. After a fresh creation, the next onStart grows the controls from zero
 * vertical scale when hasHoneycomb returns true.
 */
package com.galnetra.callrecorder.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.event.DeleteEvent;
import com.galnetra.callrecorder.event.ExportEvent;
import com.galnetra.callrecorder.event.SelectEvent;
import com.galnetra.callrecorder.event.SelectModelChangeEvent;
import com.galnetra.callrecorder.event.ShareEvent;
import com.galnetra.callrecorder.utils.AppUtils;
import com.rey.material.widget.CheckBox;

import de.greenrobot.event.EventBus;

public class MultiSelectFragment extends BaseFragment implements View.OnClickListener{
    private View mRootView;
    private boolean pendingIntroAnim;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // pendingIntroAnim is set only on a fresh creation, so a view rebuilt from saved state,
        // such as after rotation, skips the animation.
        if(savedInstanceState==null){
            pendingIntroAnim=true;
        }
        mRootView=inflater.inflate(R.layout.fragment_multi_select,container,false);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_delete).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_export).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_share).setOnClickListener(this);
        ((CheckBox)mRootView.findViewById(R.id.cb_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A post goes out on every change, including an uncheck, which posts
                // SelectEvent(false).
                EventBus.getDefault().post(new SelectEvent(isChecked));
            }
        });

        return mRootView;
    }

    @Override
    public void onStart() {
        // The flag is cleared before animating, so a later onStart, such as on return from another
        // screen, does not replay it.
        if(pendingIntroAnim){
            pendingIntroAnim=false;
            // setScaleY and animate need API 11; this check guards them, in line with the NewApi
            // suppression on startIntroAnimation.
            if(AppUtils.hasHoneycomb()){
                startIntroAnimation();
            }
        }
        super.onStart();
    }

    @SuppressLint("NewApi")
    private void startIntroAnimation(){
        // Each control starts at vertical scale 0 and grows to full height over 300 ms; all five
        // start together, with no stagger.
        mRootView.findViewById(R.id.btn_back).setScaleY(0);
        mRootView.findViewById(R.id.btn_back).animate().scaleY(1).setDuration(300).start();

        mRootView.findViewById(R.id.btn_delete).setScaleY(0);
        mRootView.findViewById(R.id.btn_delete).animate().scaleY(1).setDuration(300).start();

        mRootView.findViewById(R.id.btn_export).setScaleY(0);
        mRootView.findViewById(R.id.btn_export).animate().scaleY(1).setDuration(300).start();

        mRootView.findViewById(R.id.cb_checkbox).setScaleY(0);
        mRootView.findViewById(R.id.cb_checkbox).animate().scaleY(1).setDuration(300).start();

        mRootView.findViewById(R.id.btn_share).setScaleY(0);
        mRootView.findViewById(R.id.btn_share).animate().scaleY(1).setDuration(300).start();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                EventBus.getDefault().post(new SelectModelChangeEvent(SelectModelChangeEvent.SELECTED_NORMAL));
                break;
            case R.id.btn_delete:
                EventBus.getDefault().post(new DeleteEvent());
                break;
            case R.id.btn_export:
                EventBus.getDefault().post(new ExportEvent());
                break;
            case R.id.btn_share:
                EventBus.getDefault().post(new ShareEvent());
                break;
        }
    }
}
