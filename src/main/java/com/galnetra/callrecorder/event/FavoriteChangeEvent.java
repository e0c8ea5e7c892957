/*
 * Marker event with no fields; on receipt, ContactsFragment reloads its favorite count.
 */
package com.galnetra.callrecorder.event;

public class FavoriteChangeEvent {
}
