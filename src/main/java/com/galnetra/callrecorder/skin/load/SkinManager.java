package com.galnetra.callrecorder.skin.load;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galnetra.callrecorder.R;

/**
 * 皮肤管理
 */
public class SkinManager {
    private static SkinManager instance = new SkinManager();
    private Context mContext;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public int getThemeId() {
        return 0;
    }

    public void changeTheme(int themeId) {
    }

    public void restoreDefaultTheme() {
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public int getColorPrimaryDark() {
        return getColor(R.color.colorPrimaryDark);
    }
}
