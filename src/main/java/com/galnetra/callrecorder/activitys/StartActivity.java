/*
 * Launch and login screen. onCreate makes sure the runtime permissions are granted (when
 * AppUtils.hasM() is true) before running checkData, which updates the database tables and may
 * hand over to ImportDataActivity. init starts two services and reads the stored password, enable
 * flag and pattern. From those it enters the app at once, shows the lock pattern, or shows the
 * numeric form for creating or typing a password. Every successful path ends in enterApp.
 */
package com.galnetra.callrecorder.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.database.DatabaseHelper;
import com.galnetra.callrecorder.service.CloudService;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.L;
import com.galnetra.callrecorder.utils.PermissionUtil;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.galnetra.callrecorder.view.lockpattern.LockPatternUtils;
import com.galnetra.callrecorder.view.lockpattern.LockPatternView;
import com.rey.material.widget.CheckBox;

import java.io.File;
import java.util.List;

/** 应用的启动页面（登录界面） */
public class StartActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler() without a Looper binds to the looper of the thread that loads this class; enterApp
	 * posts its delayed launch here.
	 */
	private static Handler mHandler = new Handler();
	private PreferenceHelper mPreference;
	private EditText mPwdText;
	private EditText mConfirmText;
	private CheckBox mRememberPwdCb;
	/**
	 * True once a numeric password is stored; it switches both the form layout and doLogin between
	 * creating a password and checking one.
	 */
	private boolean isPwdSet;
	private LockPatternView mLockPatternView;
	/**
	 * Encoded pattern, read once in init; null means no pattern is set.
	 */
	private String lockPatternStr;
	/**
	 * All of these are requested together under code 1001 if any one is missing.
	 */
	private static final String[] PERMISSIONS=new String[]{
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.i("[StartActivity]onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_start);
		mPreference = new PreferenceHelper(this);
		if (AppUtils.hasM()) {
			checkPermission();
		} else {
			checkData();
		}
		// init runs even while a permission request is pending, or after checkData has already
		// called finish.
		init();

	}

	@Override
	protected void onResume() {
		L.i("[StartActivity]onResume");
		super.onResume();

	}

	private void checkData() {
		//更新数据表
		DatabaseHelper.getInstance().updateTable();
		//检查是否导入数据。
		if (needImportData()) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		L.d("onNewIntent:"+intent.getBooleanExtra("refresh",false));

	}

	/**
	 * Returns true only when the old record.db exists, the import flag is not yet set and its
	 * t_record table has rows. For example, 25 rows start ImportDataActivity with db_path and
	 * count=25, while an empty table returns false and login continues. The old database is closed
	 * before the import screen opens.
	 */
	private boolean needImportData() {
		// This gives <external>/Android/data/com.galnetra.callrecorder//database/record.db. The
		// literal already ends in "/", so the path contains a double separator.
		String dbFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.galnetra.callrecorder/" + File.separator + "database";
		File oldDbFile = new File(dbFolder, "record.db");
		//检查之前的记录通话数据，如果有需要导入。
		if (oldDbFile.exists() && !mPreference.isDataImport()) {
			SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(oldDbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			Cursor cur = oldDb.query("t_record", null, null, null, null, null, null);
			int count = cur.getCount();
			cur.close();
			oldDb.close();
			if (count != 0) {
				Intent intent = new Intent(StartActivity.this, ImportDataActivity.class);
				intent.putExtra("db_path", oldDbFile.getAbsolutePath());
				intent.putExtra("count", count);
				startActivity(intent);
				return true;
			}
		}
		return false;
	}

	private void init() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_find_pwd).setOnClickListener(this);
		findViewById(R.id.tv_find_pwd1).setOnClickListener(this);

		lockPatternStr=mPreference.getPatternPwd();
		Intent intent = new Intent();
		// Service intents must be explicit on current Android versions, so setPackage ties this
		// action to the app's own package.
		intent.setPackage(getPackageName());
		intent.setAction("com.galnetra.callrecorder2.action.FOREGROUND_START");
		startService(intent);

		startService(new Intent(this, CloudService.class));

		mPwdText = (EditText) findViewById(R.id.et_pwd);
		mConfirmText = (EditText) findViewById(R.id.et_pwd_confirm);
		mRememberPwdCb = (CheckBox) findViewById(R.id.cb_remember);
		isPwdSet = mPreference.getPwd() != null;
		boolean isPwdEnable = mPreference.isPwdEnable();

		final View pwdView=  findViewById(R.id.pwd_view);
		final View lockPatternView=  findViewById(R.id.lock_pattern_view);
		final View numPwdView=  findViewById(R.id.login_view);
		mLockPatternView= (LockPatternView) findViewById(R.id.lp_view);
		mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternCleared() {

			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				 // The drawn pattern is turned into a string and encoded the same way as the
				 // stored one, so equal encodings mean the same pattern. On a match the view is
				 // disabled, so no further pattern can be detected before enterApp runs.
				 if (lockPatternStr.equals(SecurityUtils.encode(LockPatternUtils.patternToString(pattern)))){
					 mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					 mLockPatternView.setEnabled(false);
					 enterApp();
				 }else{
				   mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				 }
			}
		});
		//如果没有设置密码，需要输入并确认密码；如果设置了密码，则只需输入密码。
		if (!isPwdSet) {
			mPwdText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			mConfirmText.setVisibility(View.VISIBLE);
		} else {
			mPwdText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			mConfirmText.setVisibility(View.INVISIBLE);
		}
		// When the password is not enabled but one is set and there is no pattern, the app is
		// entered directly. If a pattern exists in that case, the pattern view shows instead.
		// Otherwise (password enabled, or none set yet) the numeric form shows. A user who ticked
		// the remember box and has no pattern therefore skips login on the next launch.
		if (!isPwdEnable && isPwdSet&&lockPatternStr==null) {
			pwdView.setVisibility(View.INVISIBLE);
			enterApp();
		} else {
			if (!isPwdEnable && isPwdSet&&lockPatternStr!=null){
				numPwdView.setVisibility(View.GONE);
				lockPatternView.setVisibility(View.VISIBLE);
			}else{
				numPwdView.setVisibility(View.VISIBLE);
				lockPatternView.setVisibility(View.GONE);
			}
			pwdView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login_show_anim);
			pwdView.startAnimation(anim);
		}
		mPwdText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mConfirmText.requestFocus();
				}
				// Returning false lets the keyboard still apply its default handling for the
				// action.
				return false;
			}
		});

		mConfirmText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
				}
				return false;
			}
		});
	}

	/**
	 * Without a stored password, the entry needs at least four characters and must match the
	 * confirmation before its encoded form is saved. With one, it needs four characters and must
	 * pass SecurityUtils.isPwdValid. Either way, a ticked remember box stores enablePwd(false).
	 * Each failure sets a field error and returns before enterApp.
	 */
	private void doLogin() {
		String pwd = mPwdText.getText().toString();
		String confirmPwd = mConfirmText.getText().toString();
		if (!isPwdSet) {
			if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4) {
				if (!pwd.equals(confirmPwd)) {
					mConfirmText.setError(getString(R.string.input_same_pwd));
					return;
				} else {
					mPreference.setPwd(SecurityUtils.encode(pwd));
					boolean remember = mRememberPwdCb.isChecked();
					mPreference.enablePwd(!remember);
				}
			} else {
				mPwdText.setError(getString(R.string.pwd_at_least_four));
				return;
			}
		} else {
			if (!TextUtils.isEmpty(pwd) && pwd.length() >= 4 &&  SecurityUtils.isPwdValid(this, pwd)) {
				boolean remember = mRememberPwdCb.isChecked();
				mPreference.enablePwd(!remember);
			} else {
				mPwdText.setError(getString(R.string.pwd_error));
				return;
			}
		}
		enterApp();
	}

	private void enterApp() {
		// After 1 s, MainActivity opens and this screen finishes. overridePendingTransition must
		// follow startActivity/finish to apply. A screen already finishing (the import screen took
		// over, or an earlier post already opened MainActivity) opens nothing.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				startActivity(new Intent(StartActivity.this,MainActivity.class));
				finish();
				overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_find_pwd1:
				Intent intent=new Intent(this, FindPwdActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_find_pwd:
				intent=new Intent(this, FindPwdActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_login:
				doLogin();
				break;
		}
	}

	/**
	 * 申请权限
	 */
	private void checkPermission() {
		//验证是否已授予权限
		boolean needRequest = false;
		for (int i=0;i<PERMISSIONS.length;i++) {
			// The loop stops at the first permission not granted; one is enough to request the
			// whole array.
			if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
				needRequest = true;
				break;
			}
		}
		if (needRequest) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 1001);
		}else{
			checkData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1001) {
			// Any denial shows the non-cancelable dialog: its positive button runs checkPermission
			// again and its negative button only closes it. checkData runs here only when every
			// permission is granted.
			if (!PermissionUtil.verifyPermissions(grantResults)) {
				new MaterialDialog.Builder(this)
						.title("获取权限失败")
						.content("获取权限失败，录音无法正常工作，请在设置中手动开启相关权限")
						.cancelable(false)
						.positiveText("重新获取")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								checkPermission();
							}
						})
						.negativeText("取消")
						.negativeColorRes(R.color.grey_500)
						.show();
			}else{
				checkData();
			}
		}
	}
}
