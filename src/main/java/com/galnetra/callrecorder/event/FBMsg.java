package com.galnetra.callrecorder.event;

/**
 * Plain holder of a message string and a long time value.
 */
public class FBMsg {
    public String msg;
    public long time;
    public FBMsg(String m,long l){
        msg=m;
        time=l;
    }

}
