package com.evrabex.photo.listener;

/**
 * Given a view's size once it is measured, and again when it changes.
 */
public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
