package com.galnetra.callrecorder.skin.attr;

/**
 * 动态添加的view需要换肤的属性（IDynamicNewView使用）
 */
public class DynamicAttr {
}
