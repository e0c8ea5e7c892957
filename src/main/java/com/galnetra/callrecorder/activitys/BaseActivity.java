/*
 * Serves as the common base for the app's screens: it keeps a static list of open activities so
 * exitApp can finish them all, and it re-colours marked views when the skin changes. It installs
 * itself as the layout Factory2, so every inflated view passes through onCreateView. Views whose
 * layout sets skin:enable="true" are scanned for colour-resource background and textColor
 * attributes, stored as SkinItems and coloured at once. SkinManager calls onThemeUpdate on
 * attached activities, which re-applies every stored item and the status-bar colour.
 */
package com.galnetra.callrecorder.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.galnetra.callrecorder.skin.attr.SkinAttr;
import com.galnetra.callrecorder.skin.entity.SkinItem;
import com.galnetra.callrecorder.skin.listener.ISkinUpdate;
import com.galnetra.callrecorder.skin.load.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：记录打开的界面，以便exitApp一次关闭；
 * 布局中标记skin:enable="true"的view在主题改变时重新着色
 */
public class BaseActivity extends AppCompatActivity implements ISkinUpdate, LayoutInflater.Factory2 {
    /**
     * XML namespace of the custom enable attribute; a view is tracked only if its tag sets it to
     * true.
     */
    private static final String SKIN_NAMESPACE = "http://schemas.android.com/android/skin";
    private static final String[] VIEW_PREFIXES = {"android.widget.", "android.view."};

    /** 当前打开的界面 */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /**
     * Set to this in onCreate; null before that.
     */
    protected Context mContext;

    /** 本界面需要换肤的view */
    private final List<SkinItem> mSkinItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先于AppCompat设置，创建view时再交给AppCompat处理
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), this);
        // The factory must already be installed here, because the AppCompat delegate installs its
        // own factory during super.onCreate when none is set.
        super.onCreate(savedInstanceState);
        mContext = this;
        // init is called with the application context by every activity on each create; attach
        // registers this activity for onThemeUpdate callbacks.
        SkinManager.getInstance().init(getApplicationContext());
        SkinManager.getInstance().attach(this);
        changeStatusColor(SkinManager.getInstance().getColorPrimaryDark());
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removal from the static list and detach from SkinManager keep neither holding a
        // destroyed activity.
        ACTIVITIES.remove(this);
        SkinManager.getInstance().detach(this);
        mSkinItems.clear();
        super.onDestroy();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The AppCompat delegate creates its widget versions for known tags and may return null
        // for others.
        View view = getDelegate().createView(parent, name, context, attrs);
        // Only marked views take the fallback path below; for unmarked ones a null return lets
        // LayoutInflater create the view itself.
        if (attrs.getAttributeBooleanValue(SKIN_NAMESPACE, "enable", false)) {
            if (view == null) {
                view = createView(name, context, attrs);
            }
            if (view != null) {
                // A view that no prefix can load stays null and is not tracked.
                addSkinItem(view, attrs);
            }
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    /**
     * A bare tag such as "TextView" is tried as android.widget.TextView, then
     * android.view.TextView; a dotted name such as "com.example.Foo" is tried once with a null
     * prefix. Returns null when no class is found; other inflation errors propagate.
     */
    private View createView(String name, Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] prefixes = name.indexOf('.') == -1 ? VIEW_PREFIXES : new String[]{null};
        for (String prefix : prefixes) {
            try {
                return inflater.createView(name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // 试下一个包名
            }
        }
        return null;
    }

    /**
     * 记录view中取值为颜色资源的background、textColor，并按当前主题着色
     */
    private void addSkinItem(View view, AttributeSet attrs) {
        SkinItem item = new SkinItem();
        item.view = view;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            // A resource reference arrives as "@" followed by the decimal resource id, so "@123"
            // yields resId 123. Theme references starting with "?" and literal colours such as
            // "#fff" are skipped.
            if ((SkinAttr.BACKGROUND.equals(attrName) || SkinAttr.TEXT_COLOR.equals(attrName)) && value.startsWith("@")) {
                int resId = Integer.parseInt(value.substring(1));
                // A background pointing at a drawable resource is ignored; only colour resources
                // can be re-coloured.
                if ("color".equals(getResources().getResourceTypeName(resId))) {
                    item.attrs.add(new SkinAttr(attrName, resId));
                }
            }
        }
        // Views with no matching attribute are dropped, so onThemeUpdate only touches views that
        // can change.
        if (!item.attrs.isEmpty()) {
            mSkinItems.add(item);
            item.apply();
        }
    }

    @Override
    public void onThemeUpdate() {
        for (SkinItem item : mSkinItems) {
            item.apply();
        }
        // The status bar follows the skin, matching what onCreate set.
        changeStatusColor(SkinManager.getInstance().getColorPrimaryDark());
    }

    /**
     * 修改状态栏颜色，Android 5.0以下没有效果
     */
    public void changeStatusColor(int color) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * 关闭应用所有打开的界面
     */
    public void exitApp() {
        // Iterates over a copy, so removals that onDestroy makes from ACTIVITIES cannot disturb
        // this loop.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }
}
