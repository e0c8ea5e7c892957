/*
 * Shows at most one non-cancelable "please wait" dialog at a time, held in a static field. Showing
 * a dialog dismisses any earlier one first, and cancelling dismisses it and clears the field, so
 * repeat cancel calls do nothing.
 */
package com.galnetra.callrecorder.utils;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galnetra.callrecorder.R;

public class DialogUtil {

    private static MaterialDialog progressDialog;

    public static void showProgressDialog(Context activity, FragmentManager fm) {
        cancelProgressDialog();
        progressDialog = new MaterialDialog.Builder(activity)
                .content(activity.getString(R.string.please_wait))
                .cancelable(false)
                .build();

        progressDialog.show();
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
