/*
 * Event carrying a selection mode, SELECTED_NORMAL (0) or SELECTED_MULTI (1);
 * MultiSelectFragment's back button posts SELECTED_NORMAL.
 */
package com.galnetra.callrecorder.event;

public class SelectModelChangeEvent {
    public static final int SELECTED_NORMAL=0;
    public static final int SELECTED_MULTI=1;
    public int selectMode;

    public SelectModelChangeEvent(int selectMode) {
        this.selectMode = selectMode;
    }
}
