/*
 * Marker event with no fields, posted by MultiSelectFragment's share button.
 */
package com.galnetra.callrecorder.event;

public class ShareEvent {
}
