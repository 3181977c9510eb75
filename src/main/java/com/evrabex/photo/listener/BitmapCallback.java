package com.evrabex.photo.listener;

/**
 * Told when a picture could not be loaded.
 */
public interface BitmapCallback {
    void onLoaded();
}
