/*
 * Shows a switch bound to the after-call confirmation preference, writing each toggle straight to
 * PreferenceHelper; back and a right swipe both close the screen.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.view.View;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.Switch;

/**
 * 通话后确认设置：通话结束后是否弹出窗口询问保存录音
 */
public class ConfirmActivity extends MoreActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        setTitle(getString(R.string.confirm_settings));
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Declared final because the switch listener below captures it.
        final PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        Switch confirmSwitch = (Switch) findViewById(R.id.sw_confirm);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // writes nothing back.
        confirmSwitch.setChecked(preferenceHelper.isConfirmEnable());
        confirmSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Saved on every change; there is no separate save step or cancel.
                preferenceHelper.enableConfirm(checked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onScrollRight() {
        // Runs the base hook first, then closes, as the back button does.
        super.onScrollRight();
        finish();
    }
}
