/*
 * Observer interface for skin changes, with one method, onThemeUpdate, taking no arguments.
 */
package com.galnetra.callrecorder.skin.listener;

public interface ISkinUpdate {

    public void onThemeUpdate();

}
