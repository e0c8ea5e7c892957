package com.galnetra.callrecorder.skin.listener;

import android.view.View;

import com.galnetra.callrecorder.skin.attr.DynamicAttr;

import java.util.List;

/**
 * 动态view listener
 */
public interface IDynamicNewView {

    /**
     * 动态添加需要换肤的view及其属性
     */
    void dynamicAddView(View view, List<DynamicAttr> pDAttrs);
}
