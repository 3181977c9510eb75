package com.evrabex.photo.listener;

import android.graphics.Bitmap;

/**
 * Given the picture once it is shown.
 */
public interface BitmapCallback2 {
    void onBitmap(Bitmap bitmap);
}
