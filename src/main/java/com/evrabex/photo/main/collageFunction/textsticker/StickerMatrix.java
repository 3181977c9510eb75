package com.evrabex.photo.main.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * A copy of a matrix that places a sticker or text.
 */
public class StickerMatrix extends Matrix {
    public StickerMatrix(Matrix src) {
        super(src);
    }
}
