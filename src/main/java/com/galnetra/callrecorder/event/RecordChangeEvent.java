/*
 * Marker event with no fields; on receipt, ContactsFragment reloads its contact list and favorite
 * count.
 */
package com.galnetra.callrecorder.event;

public class RecordChangeEvent {
}
