/*
 * Event whose int position pairs with the SHOW_LEFT, SHOW_RIGHT and SHOW_CONTENT codes 0 to 2.
 */
package com.galnetra.callrecorder.event;

public class MenuPositionEvent {
    public static final int SHOW_LEFT=0;
    public static final int SHOW_RIGHT=1;
    public static final int SHOW_CONTENT=2;
    public int position;
}
