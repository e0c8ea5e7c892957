/*
 * Non-instantiable holder whose single method passes the pattern-to-string conversion to the
 * pattern lock library's PatternUtils, giving app code a local entry point.
 */
package com.galnetra.callrecorder.view.lockpattern;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * 图案锁工具类
 */
public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * 把图案转换为字符串
     */
    public static String patternToString(List<PatternView.Cell> pattern) {
        return PatternUtils.patternToString(pattern);
    }
}
