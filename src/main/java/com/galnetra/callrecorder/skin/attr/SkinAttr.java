/*
 * Pairs one view attribute with a color resource and applies that color through SkinManager, so
 * the current theme decides the final value.
 */
package com.galnetra.callrecorder.skin.attr;

import android.view.View;
import android.widget.TextView;

import com.galnetra.callrecorder.skin.load.SkinManager;

/**
 * 需要换肤的一个属性：background或textColor，取值为颜色资源
 */
public class SkinAttr {
    public static final String BACKGROUND = "background";
    public static final String TEXT_COLOR = "textColor";

    public String attrName;
    public int colorResId;

    public SkinAttr(String attrName, int colorResId) {
        this.attrName = attrName;
        this.colorResId = colorResId;
    }

    /**
     * BACKGROUND works on any view and TEXT_COLOR only on a TextView; any other name or view type
     * is left unchanged.
     */
    public void apply(View view) {
        int color = SkinManager.getInstance().getColor(colorResId);
        if (BACKGROUND.equals(attrName)) {
            view.setBackgroundColor(color);
        } else if (TEXT_COLOR.equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    @Override
    public String toString() {
        // E.g. "background=" followed by the resource id as a decimal number.
        return attrName + "=" + colorResId;
    }
}
