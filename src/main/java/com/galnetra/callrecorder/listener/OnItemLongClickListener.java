/*
 * Callback for a long press on an item, given its view and position.
 */
package com.galnetra.callrecorder.listener;

import android.view.View;

public interface OnItemLongClickListener{
    public void onItemLongClick(View view, int position);
}
