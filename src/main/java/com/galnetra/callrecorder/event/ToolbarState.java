/*
 * Event carrying one boolean visible flag, set by its constructor.
 */
package com.galnetra.callrecorder.event;

public class ToolbarState{
    public boolean visible;
    public ToolbarState(boolean visible){
        this.visible=visible;
    }

}
