package com.galnetra.callrecorder.skin.attr;

import android.view.View;

/**
 * 需要换肤的一个属性
 */
public abstract class SkinAttr {
    public abstract void apply(View view);
}
