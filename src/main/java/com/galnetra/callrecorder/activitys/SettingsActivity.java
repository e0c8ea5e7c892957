/*
 * Settings menu: each row opens its own settings screen through an explicit intent, and the back
 * button or a right swipe closes this screen.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;

public class SettingsActivity extends MoreActivity implements View.OnClickListener {
	private PreferenceHelper mPreferenceHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		init();
	}

	private void init() {
		setTitle(getString(R.string.settings));
		mPreferenceHelper = new PreferenceHelper(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_intercept).setOnClickListener(this);
		findViewById(R.id.rl_security).setOnClickListener(this);
		findViewById(R.id.rl_notification).setOnClickListener(this);
		findViewById(R.id.rl_confirm).setOnClickListener(this);
		findViewById(R.id.rl_record).setOnClickListener(this);
		findViewById(R.id.rl_storage).setOnClickListener(this);
	}

	/**
	 * The intent declared in the first case stays in scope for the later cases of the same switch
	 * block, so they only reassign it. Each case starts its target screen and leaves this one open
	 * beneath it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_record:
			Intent intent = new Intent(this, RecordSettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_security:
			intent = new Intent(this, SecurityActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_intercept:
			intent = new Intent(this, InterceptActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_storage:
			intent = new Intent(this, StorageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_notification:
			intent = new Intent(this, NotificationsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_confirm:
			intent = new Intent(this, ConfirmActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

  /**
   * The base class's right-scroll callback also finishes the screen, which matches the back
   * button.
   */
  @Override
  protected void onScrollRight() {
    super.onScrollRight();
    finish();
  }
}
