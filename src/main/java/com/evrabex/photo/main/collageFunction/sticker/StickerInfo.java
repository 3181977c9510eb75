package com.evrabex.photo.main.collageFunction.sticker;

import android.graphics.Matrix;

import com.evrabex.photo.main.collageFunction.textsticker.StickerData;

/**
 * Where a picture sticker is: its bitmap is drawn at (xPos, yPos), which centres it on the origin
 * of its screen matrix.
 */
public class StickerInfo {
    public float xPos;
    public float yPos;
    private final Matrix matrix = new Matrix();
    final StickerData data = new StickerData(matrix);

    public StickerInfo(int width, int height, float centerX, float centerY) {
        xPos = -width / 2f;
        yPos = -height / 2f;
        matrix.setTranslate(centerX, centerY);
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
