/*
 * Security settings screen for the password and lock pattern. One switch toggles the stored
 * password-enable flag. A second switch and a row manage the lock pattern through
 * LockPatternActivity. Another row expands an animated panel for changing the numeric password.
 * Both switches take their state from PreferenceHelper in init and write back on each change, and
 * onActivityResult re-reads the stored pattern after the pattern screen closes. A valid change
 * saves the encoded new password, enables it and, one second later, calls exitApp and opens
 * StartActivity.
 */
package com.galnetra.callrecorder.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.galnetra.callrecorder.utils.ToastUtils;
import com.rey.material.widget.Switch;

public class SecurityActivity extends MoreActivity implements View.OnClickListener {
  private PreferenceHelper mPreference;
  private Switch mEnableLockPatternSwitch;
  private EditText mOldPwdView;
  private EditText mNewPwdView;
  private EditText mConfirmPwdView;
  /**
   * True while the password panel is expanded; showPwdView flips it before the animations start,
   * so the animation listener already sees the target state.
   */
  private boolean isPwdVisible;
  private ImageView mArrowView;
  private LinearLayout mPwdView;
  private ImageView mFinishView;
  /**
   * Set while the expand/collapse animation runs; taps on the change-password row are ignored
   * until onAnimationEnd clears it, which keeps the arrow, panel and flag in step.
   */
  private boolean isAnim;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_security);
    init();
  }

  private void init() {
    setTitle(getString(R.string.security_settings));
    isPwdVisible=false;
    mPreference=new PreferenceHelper(this);
    findViewById(R.id.btn_back).setOnClickListener(this);
    findViewById(R.id.btn_finish).setOnClickListener(this);
    findViewById(R.id.rl_find_pwd).setOnClickListener(this);
    findViewById(R.id.rl_change_pwd).setOnClickListener(this);
    findViewById(R.id.rl_lock_pattern).setOnClickListener(this);
    Switch pwdSwitch= (Switch) findViewById(R.id.sw_pwd);
    mArrowView= (ImageView) findViewById(R.id.iv_arrow);
    mPwdView= (LinearLayout) findViewById(R.id.ll_pwd);
    mFinishView= (ImageView) findViewById(R.id.btn_finish);

    mOldPwdView= (EditText) findViewById(R.id.et_pwd_old);
    mNewPwdView= (EditText) findViewById(R.id.et_pwd);
    mConfirmPwdView= (EditText) findViewById(R.id.et_pwd_confirm);

    // The switch starts from the stored flag, and every toggle writes straight back with no
    // confirmation.
    pwdSwitch.setChecked(mPreference.isPwdEnable());
    pwdSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(Switch view, boolean checked) {
        mPreference.enablePwd(checked);
      }
    });
    mEnableLockPatternSwitch= (Switch) findViewById(R.id.sw_lock_pattern);
    mEnableLockPatternSwitch.setChecked(mPreference.getPatternPwd()!=null);
    mEnableLockPatternSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(Switch view, boolean checked) {
        // Turning the switch on only opens the pattern screen; the switch is re-synced from
        // storage when that screen returns, which turns it on again after a pattern was saved,
        // so the screen opens only while no pattern is stored.
        if (checked){
          if (mPreference.getPatternPwd()==null){
            goLockPattern();
          }
        }else{
          // Turning the switch off deletes the stored pattern, so turning it on again means
          // drawing a new one.
          mPreference.setPatternPwd(null);
        }
      }
    });
  }

  private void showPwdView() {
    if (!isAnim) {
      RotateAnimation rAnimation;
      AlphaAnimation aAnim;
      isAnim = true;
      ScaleAnimation sAnim;
      if (isPwdVisible) {
        // Both rotations pivot at the arrow's centre and keep their end angle through fillAfter:
        // 90 back to 0 degrees when closing, 0 to 90 when opening.
        rAnimation = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Only the Y scale changes, about the default top-left pivot, so the panel folds up to its
        // top edge (1 to 0) or unrolls downward (0 to 1).
        sAnim = new ScaleAnimation(1, 1, 1, 0);
        aAnim = new AlphaAnimation(1, 0);
        isPwdVisible = false;
      } else {
        rAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sAnim =new ScaleAnimation(1, 1, 0, 1);
        aAnim = new AlphaAnimation(0, 1);
        isPwdVisible =true ;

      }
      rAnimation.setDuration(500);
      rAnimation.setFillAfter(true);
      mArrowView.startAnimation(rAnimation);
      aAnim.setDuration(500);
      // The alpha animation has no fillAfter, so when collapsing, the finish button is hidden
      // explicitly in onAnimationEnd. So is the panel: only drawn at zero scale, it would still
      // hold its space and take touches.
      mFinishView.startAnimation(aAnim);
      sAnim.setDuration(500);
      sAnim.setFillAfter(true);
      sAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          if (isPwdVisible){
            mPwdView.setVisibility(View.VISIBLE);
            mFinishView.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          isAnim=false;
          if (!isPwdVisible){
            mFinishView.setVisibility(View.GONE);
            mPwdView.clearAnimation();
            mPwdView.setVisibility(View.GONE);
          }

        }
      });
      mPwdView.startAnimation(sAnim);
    }
  }

  /**
   * Checks run in order and stop at the first failure, setting an error on that field. The old
   * password must be non-empty and accepted by SecurityUtils.isPwdValid, the new one must have at
   * least four characters, and the confirmation must equal it. With a correct old password, new
   * "123" fails on the new field, while new "1234" with confirm "1243" fails on the confirm field.
   */
  private void changePwd() {
    String oldPwd=mOldPwdView.getText().toString();
    String newPwd=mNewPwdView.getText().toString();
    String confirmPwd=mConfirmPwdView.getText().toString();
    if (!TextUtils.isEmpty(oldPwd)&& SecurityUtils.isPwdValid(this,oldPwd)){

      if (!TextUtils.isEmpty(newPwd)&&newPwd.length()>=4){

        if (!newPwd.equals(confirmPwd)){
          mConfirmPwdView.setError(getString(R.string.input_same_pwd));
        }else{
          mPreference.setPwd(SecurityUtils.encode(newPwd));
          // Saving also enables the password, so the StartActivity opened next shows the numeric
          // login instead of entering directly.
          mPreference.enablePwd(true);
          ToastUtils.showToast(this,getString(R.string.modify_pwd_success));
          // The one-second delay lets the success toast appear before exitApp runs and
          // StartActivity opens.
          new Handler ().postDelayed(new Runnable() {
            @Override
            public void run() {
              exitApp();
              Intent intent=new Intent(getApplicationContext(), StartActivity.class);
              startActivity(intent);
            }
          },1000);
        }
      }else{
        mNewPwdView.setError(getString(R.string.pwd_at_least_four));
      }
    }else{
      mOldPwdView.setError(getString(R.string.input_right_old_pwd));
    }
  }
  private void findPwd() {
    Intent intent=new Intent(this, FindPwdActivity.class);
    startActivity(intent);
  }
  private void goLockPattern() {
    Intent intent=new Intent(this, LockPatternActivity.class);
    // onActivityResult does not check request code 100; it re-syncs the switch after any result.
    startActivityForResult(intent,100);

  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    mEnableLockPatternSwitch.setChecked(mPreference.getPatternPwd()!=null);
  }
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_finish:
        changePwd();
        break;
      case R.id.rl_lock_pattern:
        // The row opens the pattern screen whether or not a pattern is stored, so an existing
        // pattern can be replaced.
        goLockPattern();
        break;
      case R.id.rl_find_pwd:
        findPwd();
        break;
      case R.id.rl_change_pwd:
        showPwdView();
        break;
    }
  }

  @Override
  protected void onScrollRight() {
    super.onScrollRight();
    finish();
  }

}
