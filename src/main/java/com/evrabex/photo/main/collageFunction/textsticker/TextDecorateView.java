/*
 * Shows a TextStickerData: its matrix places the text and its StickerData ties it to the photo.
 * Drawing and measuring both use TextStickerManager's paint, so the touch area matches the drawn
 * text.
 */
package com.evrabex.photo.main.collageFunction.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evrabex.photo.c.ScreenSize;

public class TextDecorateView extends DecorateView {
    private final TextStickerData textData;

    public TextDecorateView(Context context, TextStickerData textData) {
        super(context);
        this.textData = textData;
    }

    public TextStickerData getTextData() {
        return textData;
    }

    @Override
    public StickerData getData() {
        return textData.data;
    }

    @Override
    protected Matrix getScreenMatrix() {
        return textData.getMatrix();
    }

    @Override
    protected RectF getContentRect() {
        Paint paint = TextStickerManager.textPaint(ScreenSize.screenWidth);
        // The paint centres text on xPos. Its size is screenWidth / 10, which is 108 px on a 1080
        // px screen.
        float halfWidth = paint.measureText(textData.text) / 2;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so the box runs from above the baseline yPos down to the descent.
        return new RectF(textData.xPos - halfWidth, textData.yPos + metrics.ascent, textData.xPos + halfWidth, textData.yPos + metrics.descent);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextStickerManager.drawText(canvas, textData, ScreenSize.screenWidth);
    }
}
