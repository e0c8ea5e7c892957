/*
 * Settings screen for notification preferences: it reads four flags from PreferenceHelper, shows
 * them on two switches and two check boxes, and writes each change straight back. The notification
 * switch also enables or disables the sound and vibrate boxes. The foreground switch sends a start
 * or stop action to a service in this package. The back button or a right scroll closes the
 * screen.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Switch;

public class NotificationsActivity extends MoreActivity implements View.OnClickListener {

    private PreferenceHelper preferenceHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        init();
    }

    private void init() {
        setTitle(getString(R.string.notification_settings));
        preferenceHelper = new PreferenceHelper(this);
        // All four values are read once here. Listeners are attached only after the widgets are
        // filled, so setting the initial states neither writes preferences nor starts the service.
        boolean isEnableNotification = preferenceHelper.isNotificationEnable();
        boolean isEnableSound = preferenceHelper.isSoundEnable();
        boolean isEnableVibrate = preferenceHelper.isVibrateEnable();
        boolean isForegroundEnable = preferenceHelper.isForegroundEnable();

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        final Switch notificationSwitch = (Switch) findViewById(R.id.sw_notifications);
        notificationSwitch.setChecked(isEnableNotification);

        Switch foregroundSwitch = (Switch) findViewById(R.id.sw_foreground);
        foregroundSwitch.setChecked(isForegroundEnable);

        final CheckBox cbSound = (CheckBox) findViewById(R.id.cb_sound);
        final CheckBox cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        cbSound.setCheckedImmediately(isEnableSound);
        cbVibrate.setCheckedImmediately(isEnableVibrate);
        // Sound and vibrate can be changed only while notifications are on; their stored values
        // stay as they are while disabled.
        cbSound.setEnabled(isEnableNotification);
        cbVibrate.setEnabled(isEnableNotification);

        notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                preferenceHelper.enableNotification(checked);
                cbSound.setEnabled(checked);
                cbVibrate.setEnabled(checked);
            }
        });

        foregroundSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                preferenceHelper.enableForeground(checked);
                // setPackage limits the action intent to this app. Checked sends the start action
                // and unchecked the stop action, after the preference has been saved.
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                if (checked) {
                    intent.setAction("com.galnetra.callrecorder2.action.FOREGROUND_START");
                } else {
                    intent.setAction("com.galnetra.callrecorder2.action.FOREGROUND_STOP");
                }
                startService(intent);
            }
        });

        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceHelper.enableSound(isChecked);
            }
        });

        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceHelper.enableVibrate(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScrollRight() {
        super.onScrollRight();
        finish();
    }
}
