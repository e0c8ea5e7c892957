/*
 * init has to run first, because getThemeId, changeTheme and getColor all use the application
 * context it stores. The theme id lives in PreferenceHelper, not in a field, so every lookup reads
 * the saved value. changeTheme writes the new id and then calls each attached ISkinUpdate in
 * attach order. getColor is the single place where a color resource is turned into the themed
 * value.
 */
package com.galnetra.callrecorder.skin.load;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.skin.listener.ISkinLoader;
import com.galnetra.callrecorder.skin.listener.ISkinUpdate;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理：保存选中的主题，按主题给出主色、深色和强调色，主题改变时通知所有观察者
 */
public class SkinManager implements ISkinLoader {
    /** 主题i的主色，与SkinsActivity中的颜色一一对应，0为默认主题 */
    private static final int[] THEME_COLORS = {
            R.color.m_light_blue, R.color.red_500, R.color.pink_500, R.color.purple_500,
            R.color.deep_purple_500, R.color.indigo_500, R.color.blue_500, R.color.cyan_500,
            R.color.teal_500, R.color.green_500, R.color.light_green_500, R.color.lime_500,
            R.color.yellow_500, R.color.amber_500, R.color.orange_500, R.color.deep_orange_500,
            R.color.brown_500, R.color.blue_grey_500
    };
    /** 深色：主色每个分量乘以该系数 */
    private static final float DARK_FACTOR = 0.8f;

    /**
     * Created eagerly once, so getInstance needs no locking.
     */
    private static SkinManager instance = new SkinManager();
    private Context mContext;
    private List<ISkinUpdate> mObservers = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        // The application context is kept, so the singleton does not hold on to an activity.
        mContext = ctx.getApplicationContext();
    }

    @Override
    public void attach(ISkinUpdate observer) {
        // An observer that is already attached is not added again, so it is notified once per
        // change.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void detach(ISkinUpdate observer) {
        mObservers.remove(observer);
    }

    @Override
    public void notifySkinUpdate() {
        // Iterating over a copy lets an observer attach or detach during its callback without a
        // ConcurrentModificationException.
        for (ISkinUpdate observer : new ArrayList<>(mObservers)) {
            observer.onThemeUpdate();
        }
    }

    public int getThemeId() {
        // Read from preferences on every call; apply updates memory at once, so an id set by
        // changeTheme is visible to observers right away.
        return new PreferenceHelper(mContext).getSkinId();
    }

    public void changeTheme(int themeId) {
        new PreferenceHelper(mContext).setSkinId(themeId);
        notifySkinUpdate();
    }

    public void restoreDefaultTheme() {
        changeTheme(0);
    }

    /**
     * 主色、深色和强调色取当前主题的颜色，其他颜色取资源本身的颜色
     */
    public int getColor(int resId) {
        int themeId = getThemeId();
        // Id 0 and any id outside the 18-entry table fall through to the resource's own color.
        if (themeId > 0 && themeId < THEME_COLORS.length) {
            int primary = ContextCompat.getColor(mContext, THEME_COLORS[themeId]);
            // Primary and accent both become the theme color.
            if (resId == R.color.colorPrimary || resId == R.color.colorAccent) {
                return primary;
            }
            if (resId == R.color.colorPrimaryDark) {
                // Each channel is scaled by 0.8 and truncated, e.g. 200 becomes 160; the result is
                // fully opaque.
                return Color.rgb((int) (Color.red(primary) * DARK_FACTOR), (int) (Color.green(primary) * DARK_FACTOR),
                        (int) (Color.blue(primary) * DARK_FACTOR));
            }
        }
        return ContextCompat.getColor(mContext, resId);
    }

    public int getColorPrimaryDark() {
        return getColor(R.color.colorPrimaryDark);
    }
}
