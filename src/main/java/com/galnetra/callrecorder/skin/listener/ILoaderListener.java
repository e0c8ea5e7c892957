/*
 * Callback interface declaring start, success and failure hooks for a load.
 */
package com.galnetra.callrecorder.skin.listener;

/**
 * 回调
 */
public interface ILoaderListener {

    void onStart();

    void onSuccess();

    void onFailed();
}
