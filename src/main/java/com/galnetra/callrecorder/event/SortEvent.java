/*
 * Sort request event; mType holds SORT_BY_TIME (0) or SORT_BY_LENGTH (1).
 */
package com.galnetra.callrecorder.event;

public class SortEvent {
    public static final int SORT_BY_TIME=0;
    public static final int SORT_BY_LENGTH=1;
    public int mType;
    public SortEvent(int type){
        mType=type;
    }
}
