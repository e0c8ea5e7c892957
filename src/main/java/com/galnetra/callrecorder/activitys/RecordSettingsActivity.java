/*
 * Settings screen for recording options: quality, audio source and a time filter whose choices
 * come from a fixed list. Each pair of radio buttons acts as one group through a shared listener,
 * which saves 0 or 1 in PreferenceHelper and unchecks the partner button. A switch turns the
 * filter on and enables its spinner. The spinner stores the list value at the chosen index. The
 * back button or a right scroll closes the screen.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;

public class RecordSettingsActivity extends MoreActivity implements View.OnClickListener {

    private PreferenceHelper mPreferenceHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_settings);
        init();
    }

    private void init() {
        setTitle(getString(R.string.record_settings));
        mPreferenceHelper = new PreferenceHelper(this);

        findViewById(R.id.btn_back).setOnClickListener(this);

        int quality = mPreferenceHelper.getQuality();
        int mode = mPreferenceHelper.getMode();

        final RadioButton normalBtn = (RadioButton) findViewById(R.id.rb_normal);
        final RadioButton highBtn = (RadioButton) findViewById(R.id.rb_high);
        // A stored quality of 0 checks normal, and any other value, e.g. 2, checks high. Initial
        // states are set before the listeners are attached, so nothing is saved here.
        normalBtn.setCheckedImmediately(quality == 0);
        highBtn.setCheckedImmediately(quality != 0);

        CompoundButton.OnCheckedChangeListener qualityListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked callbacks, including any caused by the setChecked(false) calls below,
                // are ignored. Only the newly checked button writes its value.
                if (isChecked) {
                    if (normalBtn == buttonView) {
                        mPreferenceHelper.setQuality(0);
                        normalBtn.setChecked(true);
                        highBtn.setChecked(false);
                    } else {
                        mPreferenceHelper.setQuality(1);
                        normalBtn.setChecked(false);
                        highBtn.setChecked(true);
                    }
                }
            }
        };
        normalBtn.setOnCheckedChangeListener(qualityListener);
        highBtn.setOnCheckedChangeListener(qualityListener);


        final RadioButton micBtn = (RadioButton) findViewById(R.id.rb_mic);
        final RadioButton callBtn = (RadioButton) findViewById(R.id.rb_call);
        // Mode 0 checks the call button and any other stored mode checks mic. Picking call saves 0
        // and picking mic saves 1.
        callBtn.setCheckedImmediately(mode == 0);
        micBtn.setCheckedImmediately(mode != 0);
        CompoundButton.OnCheckedChangeListener sourceListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (callBtn == buttonView) {
                        mPreferenceHelper.setMode(0);
                        callBtn.setChecked(true);
                        micBtn.setChecked(false);
                    } else {
                        mPreferenceHelper.setMode(1);
                        callBtn.setChecked(false);
                        micBtn.setChecked(true);
                    }
                }
            }
        };
        micBtn.setOnCheckedChangeListener(sourceListener);
        callBtn.setOnCheckedChangeListener(sourceListener);

        boolean enableFilter = mPreferenceHelper.isFilterEnable();
        final int filterTime = mPreferenceHelper.getFilterTime();
        // Spinner positions map to these values by index, so the string array is expected to list
        // its choices in the same order.
        final int[] times = new int[]{0, 7, 30, 90, 180};
        final Spinner timeSpinner = (Spinner) findViewById(R.id.sp_time);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_time, getResources().getStringArray(R.array.array_time));
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        timeSpinner.setAdapter(adapter);
        timeSpinner.setEnabled(enableFilter);
        // Selects the index whose value equals the stored time, e.g. 30 selects position 2. A
        // stored value not in the list leaves the spinner on its default selection.
        for (int i = 0; i < times.length; i++) {
            if (times[i] == filterTime) {
                timeSpinner.setSelection(i);
            }
        }
        timeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // Saves the value at the chosen index, e.g. position 4 stores 180.
                mPreferenceHelper.setFilterTime(times[position]);
                L.i("position:" + position);
            }
        });
        Switch filterSwitch = (Switch) findViewById(R.id.sw_filter_time);
        filterSwitch.setChecked(enableFilter);
        filterSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // The spinner is usable only while the switch is on; the chosen time stays stored
                // either way.
                timeSpinner.setEnabled(checked);
                mPreferenceHelper.enableFilter(checked);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rl_black:
            // Both rows open the same InterceptListActivity.
            case R.id.rl_white:
                Intent intent = new Intent(this, InterceptListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onScrollRight() {
        // The parent handling runs first, then the screen closes like back.
        super.onScrollRight();
        finish();
    }
}
