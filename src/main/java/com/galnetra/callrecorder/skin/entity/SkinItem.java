/*
 * Pairs one view with the skin attributes it uses. apply() passes the view to each attribute's
 * apply in list order, and returns at once when the list is null or empty. toString reports the
 * view's simple class name.
 */
package com.galnetra.callrecorder.skin.entity;

import android.view.View;

import com.galnetra.callrecorder.skin.attr.SkinAttr;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要换肤的view及其属性
 */
public class SkinItem {
    public View view;
    public List<SkinAttr> attrs = new ArrayList<SkinAttr>();

    public void apply() {
        if (attrs == null || attrs.isEmpty()) {
            return;
        }
        for (SkinAttr attr : attrs) {
            attr.apply(view);
        }
    }

    public void clean() {
        if (attrs == null || attrs.isEmpty()) {
            return;
        }
        for (SkinAttr attr : attrs) {
        }
    }

    @Override
    public String toString() {
        return "SkinItem [view=" + view.getClass().getSimpleName() + ", attrs=" + attrs + "]";
    }

}
