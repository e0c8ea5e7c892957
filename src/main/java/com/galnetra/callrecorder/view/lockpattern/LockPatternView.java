/*
 * Subclasses the pattern lock library's PatternView without changes, so layouts and code can refer
 * to this package's class; each of the three constructors forwards its arguments to the matching
 * superclass constructor.
 */
package com.galnetra.callrecorder.view.lockpattern;

import android.content.Context;
import android.util.AttributeSet;

import me.zhanghai.android.patternlock.PatternView;

/**
 * 图案锁视图，基于 patternlock 库的 PatternView。
 * Cell、DisplayMode、OnPatternListener 均继承自 PatternView。
 */
public class LockPatternView extends PatternView {

    public LockPatternView(Context context) {
        super(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
