/*
 * Shows the intercept settings screen: it reads the on/off flag and the intercept type from
 * PreferenceHelper, shows them on a switch and two radio buttons, and writes each change back. The
 * switch also enables or disables both radio buttons and their rows. The type is stored as 0 for
 * blackBtn and 1 for whiteBtn, whether it is picked on the radio button or on its row. Tapping
 * rl_black or rl_white opens InterceptListActivity with that type, and the back button or a right
 * swipe closes the screen.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

/**
 * 拦截设置
 */
public class InterceptActivity extends MoreActivity implements View.OnClickListener{
    private PreferenceHelper preferenceHelper;
    private RadioButton blackBtn;
    private RadioButton whiteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept);
        init();
    }

    private void init(){
        setTitle(getString(R.string.intercept_settings));
        preferenceHelper = new PreferenceHelper(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        boolean isEnable = preferenceHelper.isInterceptEnable();
        int type = preferenceHelper.getInterceptType();

        Switch interceptSwitch = (Switch)findViewById(R.id.sw_intercept);
        // The stored state is restored before the listener below is attached, so restoring it
        // writes nothing back to preferences.
        interceptSwitch.setChecked(isEnable);

        blackBtn = (RadioButton) findViewById(R.id.rb_black);
        whiteBtn = (RadioButton) findViewById(R.id.rb_white);
        interceptSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                preferenceHelper.enableIntercept(checked);
                blackBtn.setEnabled(checked);
                whiteBtn.setEnabled(checked);
                findViewById(R.id.rl_enable_black).setEnabled(checked);
                findViewById(R.id.rl_enable_white).setEnabled(checked);
            }
        });

        // Any stored value other than 0 selects whiteBtn. The state is set before the radio
        // listeners are attached, so no preference write happens here.
        if (type == 0) {
            blackBtn.setCheckedImmediately(true);
            whiteBtn.setCheckedImmediately(false);
        } else {
            blackBtn.setCheckedImmediately(false);
            whiteBtn.setCheckedImmediately(true);
        }

        blackBtn.setEnabled(isEnable);
        whiteBtn.setEnabled(isEnable);

        // 同一时间只能选择一种拦截模式
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the button that became checked acts. The unchecked callback from clearing
                // the other button is ignored, so each pick stores the type once.
                if (isChecked) {
                    if (blackBtn == buttonView) {
                        blackBtn.setChecked(true);
                        whiteBtn.setChecked(false);
                        preferenceHelper.setInterceptType(0);
                    }else {
                        blackBtn.setChecked(false);
                        whiteBtn.setChecked(true);
                        preferenceHelper.setInterceptType(1);
                    }
                }
            }
        };
        blackBtn.setOnCheckedChangeListener(listener);
        whiteBtn.setOnCheckedChangeListener(listener);

        findViewById(R.id.rl_white).setOnClickListener(this);
        findViewById(R.id.rl_black).setOnClickListener(this);

        findViewById(R.id.rl_enable_black).setOnClickListener(this);
        // Both rows start enabled only when intercepting is on, the same as the radio buttons;
        // after that, the switch listener keeps them in step.
        findViewById(R.id.rl_enable_black).setEnabled(isEnable);
        findViewById(R.id.rl_enable_white).setOnClickListener(this);
        findViewById(R.id.rl_enable_white).setEnabled(isEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_enable_black:
                // Picking by row sets both buttons and stores the type directly. If the radio
                // listener also fires for the newly checked button, it stores the same value, so
                // the result is the same.
                blackBtn.setChecked(true);
                whiteBtn.setChecked(false);
                preferenceHelper.setInterceptType(0);
                break;
            case R.id.rl_enable_white:
                blackBtn.setChecked(false);
                whiteBtn.setChecked(true);
                preferenceHelper.setInterceptType(1);
                break;
            case R.id.rl_black: {
                Intent intent = new Intent(this, InterceptListActivity.class);
                // The list screen gets the type as "intercept_type": 0 here and 1 for rl_white,
                // the same values setInterceptType stores.
                intent.putExtra("intercept_type", 0);
                startActivity(intent);
                break;
            }
            case R.id.rl_white: {
                Intent intent = new Intent(this, InterceptListActivity.class);
                intent.putExtra("intercept_type", 1);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 右滑返回
     */
    @Override
    protected void onScrollRight(){
        super.onScrollRight();
        finish();
    }
}
