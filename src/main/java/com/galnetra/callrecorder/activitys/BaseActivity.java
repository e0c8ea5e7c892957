package com.galnetra.callrecorder.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galnetra.callrecorder.skin.load.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，以便exitApp一次关闭
 */
public class BaseActivity extends AppCompatActivity {
    /** 当前打开的界面 */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        SkinManager.getInstance().init(getApplicationContext());
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * 修改状态栏颜色，Android 5.0以下没有效果
     */
    public void changeStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 关闭应用所有打开的界面
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }
}
