/*
 * Marker event with no fields, posted by MultiSelectFragment's export button.
 */
package com.galnetra.callrecorder.event;

public class ExportEvent {
}
