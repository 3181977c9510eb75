package com.evrabex.photo.main.collageFunction.sticker;

/**
 * The host of the sticker panel: a tapped sticker is handed to it.
 */
public interface CollageListener {
    void addStickerView(FrameItem item, int position);
}
