/*
 * Static helpers for EditText and TextView: focusing with the cursor at the end, toggling password
 * masking, inserting or deleting text at a position, checking a password pattern and copying text
 * to the clipboard.
 */
package com.galnetra.callrecorder.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

public class EditUtils{
    /**
     * 使编辑框获得焦点，并将光标移到末尾
     * @param mEditText
     */
    public  static  void setFocusable(EditText mEditText) {
        mEditText.setFocusableInTouchMode(true);
        mEditText.setFocusable(true);
        mEditText.requestFocus();
        Editable etext = mEditText.getText();
        // Placing the selection at the text length puts the cursor after the last character.
        Selection.setSelection(etext, etext.length());
    }
    // 设置密码show or hide
   public static boolean setHideOrShowPass(EditText mEditText, boolean flag) {
        // true -> hide pass
        if(flag){
            // A flag of true masks the text and false shows it. Either way the field is refocused
            // with the cursor at the end.
            mEditText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            setFocusable(mEditText);
        }else{
            mEditText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            setFocusable(mEditText);
        }
       // Returns the opposite of flag, so a caller can keep the result and pass it back next time
       // to toggle.
       return !flag;
    }

    /**
     * 设置文字可点击
     * @param tv
     * @param linkify
     */
    public static void setTextViewLink(TextView tv, int linkify) {

        // 设置超链接
        tv.setAutoLinkMask(linkify);

        // 使链接可响应点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }
    /**
     * 向 编辑控件插入 字符串
     *
     * @param str
     * @param et
     */
    public static void addString(CharSequence str, EditText et) {

        int index = getEditSelection(et);
        // getSelectionStart is -1 when there is no selection, and an index equal to the length is
        // the end. Both cases append instead of inserting.
        if (index >= 0 && index < getEditTextViewString(et).length()) {

            et.getEditableText().insert(index, str);

        } else {
            et.append(str);
        }
    }
    public static int getEditSelection(EditText et) {
        return et.getSelectionStart();
    }

    public static String getEditTextViewString(EditText et) {
        return et.getText().toString();
    }
    /***
     * 清空数据 text
     * @param et
     */
    public static void clearText(EditText et) {
        Editable e = et.getText();
        e.clear();
    }
    /***
     * 在edittext 删除字符
     *
     * @param et
     */
    public static void deleteEditValue(int selectIndex, EditText et) {
        Editable e = et.getText();
        // Removes the single character before selectIndex, which must therefore be between 1 and
        // the text length.
        e.delete(selectIndex - 1, selectIndex);
    }
    /**
     * 设置 编辑框定位
     *
     * @param loc
     * @param et
     */
    public static void setEditSelectionLoc(int loc, EditText et) {
        et.setSelection(loc);
    }
    /**
     * 验证密码 合法性
     *
     * @param str
     * @return
     */
    public static boolean isPWDtrue(String str) {
        if (TextUtils.isEmpty(str))
            return false;
        // Six to twenty word characters (letters, digits, underscore) and nothing else: "abc123"
        // passes, while "abc" and "abc 123" fail.
        String re = "^\\w{6,20}$";
        return str.matches(re);
    }

    /**
     * 复制文本到剪贴板
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean copyToClipboard(Context context, String label, String text) {
        // Before Honeycomb the older text clipboard is used and the label is ignored. The result
        // is true on both paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        } else {
            android.content.ClipboardManager clip = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(label, text);
            clip.setPrimaryClip(clipData);
        }
        return true;
    }

}
