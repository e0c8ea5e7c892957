/*
 * Shows a Material progress dialog that is held in one static field so that a later call can
 * dismiss it, and a plain message dialog that is not tracked.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialDialogUtil {

    private static MaterialDialog mDialog = null;

    /**
     * show the simple progressDialog with Indeterminate progress and not set progress
     *
     * @param context
     * @param content     the content text
     * @param cancelable  is cancelable
     * */
    public final static void showProgressDialog(Context context, String content, boolean cancelable){
        // Any tracked dialog that is still showing is closed first, so at most one progress dialog
        // is open at a time.
        dismissDialog();
        mDialog = new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .cancelable(cancelable)
                .show();
    }

    public final static void dismissDialog() {
        // The field is cleared only while the dialog still shows; a dialog that has already closed
        // stays referenced until it is replaced.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public final static void showSimpleDialog(Context context, String content){
        new MaterialDialog.Builder(context)
                .content(content)
                .cancelable(true)
                .positiveText("确定")
                .show();
    }
}
