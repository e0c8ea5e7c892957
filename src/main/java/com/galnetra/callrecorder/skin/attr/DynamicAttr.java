package com.galnetra.callrecorder.skin.attr;

/**
 * 动态添加的view需要换肤的属性：属性名和颜色资源
 */
public class DynamicAttr {
    public String attrName;
    public int refResId;
}
