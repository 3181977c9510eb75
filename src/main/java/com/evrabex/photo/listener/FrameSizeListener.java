package com.evrabex.photo.listener;

/**
 * Given the size the frame picture is fitted to, each time a frame is loaded.
 */
public interface FrameSizeListener {
    void onFrameSize(int width, int height);
}
