/*
 * Callbacks through which the loader reports a resolved name and an avatar bitmap.
 */
package com.galnetra.callrecorder.loader;

import android.graphics.Bitmap;

public interface LoadStateListener {
    public void onNameLoad(String name);
    public void onPhotoLoad(Bitmap avatar);
}
