/*
 * Event posted by MultiSelectFragment's checkbox; selectAll carries the box's new checked state.
 */
package com.galnetra.callrecorder.event;

public class SelectEvent {
    public boolean selectAll;

    public SelectEvent(boolean selectAll) {
        this.selectAll = selectAll;
    }
}
