package com.evrabex.photo.main.collageFunction.sticker;

/**
 * A frame, pattern or sticker picture: a drawable id, an asset path or a file path.
 */
public class FrameItem {
    public static final int TYPE_ASSET = 0;
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_FILE = 2;

    public int resId;
    public String assetPath;
    public String filePath;
    private int type;

    public FrameItem(int resId) {
        this.resId = resId;
        this.type = TYPE_RESOURCE;
    }

    public FrameItem(int resId, String assetPath) {
        this.resId = resId;
        this.assetPath = assetPath;
        this.type = TYPE_ASSET;
    }

    public int getType() {
        return type;
    }
}
