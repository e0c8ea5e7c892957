/*
 * Event that pairs a message string with a long time value, both set by the constructor.
 */
package com.galnetra.callrecorder.event;

public class FBMsg {
    public String msg;
    public long time;
    public FBMsg(String msg,long time){
        this.msg=msg;
        this.time=time;
    }

}
