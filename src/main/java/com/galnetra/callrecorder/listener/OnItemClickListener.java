/*
 * Callback for a tap on an item, given its view and position.
 */
package com.galnetra.callrecorder.listener;

import android.view.View;

public interface OnItemClickListener{
    public void onItemClick(View view, int position);
}
