package com.evrabex.photo.main.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * A text sticker: its text, centred on (xPos, yPos) before its screen matrix.
 */
public class TextStickerData {
    public String text;
    public float xPos;
    public float yPos;
    private final Matrix matrix = new Matrix();
    final StickerData data = new StickerData(matrix);

    public TextStickerData(String text, float xPos, float yPos) {
        this.text = text;
        this.xPos = xPos;
        this.yPos = yPos;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * true while the text has never been moved.
     */
    public boolean isDefaultPosition() {
        return matrix.isIdentity();
    }
}
