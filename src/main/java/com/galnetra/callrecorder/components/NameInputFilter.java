/*
 * Strips file-name-illegal and control characters from typed or pasted text, returning null when
 * the input needs no change.
 */
package com.galnetra.callrecorder.components;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * 文件夹名输入过滤：去掉文件名中不能出现的字符（/ \ : * ? " < > | 以及控制字符）。
 */
public class NameInputFilter implements InputFilter {

    /**
     * Checked together with Character.isISOControl, so tabs and newlines are removed as well.
     */
    private static final String ILLEGAL_CHARS = "/\\:*?\"<>|";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        SpannableStringBuilder builder = null;
        // 从后往前删除，这样前面的下标不会变化
        for (int i = end - 1; i >= start; i--) {
            char c = source.charAt(i);
            if (isIllegal(c)) {
                if (builder == null) {
                    // The copy covers only source[start, end), so its indices are shifted by
                    // start.
                    builder = new SpannableStringBuilder(source, start, end);
                }
                // For input "a/b" with start 0, i = 1 removes the slash, leaving "ab"; working
                // from the end keeps earlier indices valid.
                builder.delete(i - start, i - start + 1);
            }
        }
        // 没有改动时返回 null，表示接受原输入
        return builder;
    }

    private static boolean isIllegal(char c) {
        // Any ISO control character counts, as does each of the listed characters.
        return Character.isISOControl(c) || ILLEGAL_CHARS.indexOf(c) >= 0;
    }
}
