/*
 * Filter event holding one string; ContactsFragment posts null, "favor" or a phone number.
 */
package com.galnetra.callrecorder.event;

public class FilterEvent {
    public String number;

    public FilterEvent(String num) {
        number = num;
    }
}
