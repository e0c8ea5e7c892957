/*
 * Event carrying one float offset; it has no constructor, so callers set the field directly.
 */
package com.galnetra.callrecorder.event;

public class MenuScrollEvent {
    public float offset;
}
