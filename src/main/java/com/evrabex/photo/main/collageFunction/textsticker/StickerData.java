package com.evrabex.photo.main.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * Ties a sticker or text to the photo. canvasMatrix is the photo transform at the last touch-up;
 * matrix is then the sticker's screen matrix with that transform taken out, so matrix followed
 * by the photo's current transform puts the sticker back on the same spot of the photo.
 */
public class StickerData {
    private final Matrix screenMatrix;
    private final Matrix matrix = new Matrix();
    private StickerMatrix canvasMatrix;

    public StickerData(Matrix screenMatrix) {
        this.screenMatrix = screenMatrix;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public StickerMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public void setCanvasMatrix(Matrix canvasMatrix) {
        this.canvasMatrix = new StickerMatrix(canvasMatrix);
        canvasMatrix.invert(matrix);
        matrix.preConcat(screenMatrix);
    }
}
