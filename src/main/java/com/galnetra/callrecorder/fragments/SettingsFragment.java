/*
 * Inflates the side menu and opens the settings, skin or developer-message screen for the row
 * tapped. Each tap starts a new activity; the fragment keeps no state.
 */
package com.galnetra.callrecorder.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.activitys.FeedBackActivity;
import com.galnetra.callrecorder.activitys.SettingsActivity;
import com.galnetra.callrecorder.activitys.SkinsActivity;

/**
 * 右侧滑动菜单：设置、主题皮肤、开发者消息
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragments_settings, container, false);
        rootView.findViewById(R.id.rl_settings).setOnClickListener(this);
        rootView.findViewById(R.id.rl_skin).setOnClickListener(this);
        rootView.findViewById(R.id.rl_feedback).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each case opens its screen with a new Intent; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.rl_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            case R.id.rl_skin:
                startActivity(new Intent(getActivity(), SkinsActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
        }
    }
}
