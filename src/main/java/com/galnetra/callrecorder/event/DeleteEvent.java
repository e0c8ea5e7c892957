/*
 * Marker event with no fields, posted by MultiSelectFragment's delete button.
 */
package com.galnetra.callrecorder.event;

public class DeleteEvent {
}
