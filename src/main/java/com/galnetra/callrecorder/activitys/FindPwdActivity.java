/*
 * Shows a static help page with instructions for getting back into the app; back and a right swipe
 * both close it.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.view.View;

import com.galnetra.callrecorder.R;

/**
 * 找回密码：应用不保存找回密码的信息，这里只说明如何重新进入应用
 */
public class FindPwdActivity extends MoreActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        setTitle(getString(R.string.find_pwd));
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onScrollRight() {
        // Same as the back button: runs the base hook, then closes.
        super.onScrollRight();
        finish();
    }
}
