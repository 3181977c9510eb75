package com.evrabex.photo.f;

/**
 * A picture shown in a list: a file path from the gallery, or a drawable id.
 */
public class ImageItem {
    public String path;
    public int resId;

    public ImageItem(String path) {
        this.path = path;
    }

    public ImageItem(int resId) {
        this.resId = resId;
    }
}
