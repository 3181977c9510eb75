/*
 * Draws its bitmap at (xPos, yPos) through the StickerInfo matrix and leaves the outline, the hit
 * test on the content and dragging to DecorateView. onTouchDown decides once per gesture whether
 * the touch is on an icon and keeps that in two flags, which onTouchMove and onTouchEnd then act
 * on.
 */
package com.evrabex.photo.main.collageFunction.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.main.collageFunction.textsticker.StickerData;

/**
 * A picture sticker. While selected it shows the delete icon on its top left corner and the zoom
 * icon on its bottom right one: a tap on the first removes it, a drag of the second scales it
 * about its centre. A new sticker (info null) starts in the middle of the screen.
 */
public class StickerView2 extends DecorateView {
    public Bitmap stickerBitmap;
    public Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * These fields are package-private so StickerSelector can build a new view around the same
     * bitmap, info and icons when the activity is recreated, keeping position and scale.
     */
    final StickerInfo info;
    final Bitmap deleteIcon;
    final Bitmap zoomIcon;
    final int resId;
    final String filePath;
    private boolean deleting;
    private boolean zooming;

    public StickerView2(Context context, Bitmap bitmap, StickerInfo info, Bitmap deleteIcon, Bitmap zoomIcon, int resId, String filePath) {
        super(context);
        this.stickerBitmap = bitmap;
        // Example: a 200 by 100 bitmap on a 1080 by 1920 screen gets xPos -100, yPos -50 and a
        // translate of (540, 960), so it covers 440..640 across and 910..1010 down.
        this.info = info != null ? info : new StickerInfo(bitmap.getWidth(), bitmap.getHeight(), ScreenSize.screenWidth / 2f, ScreenSize.screenHeight / 2f);
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.resId = resId;
        this.filePath = filePath;
    }

    public StickerInfo getStickerData() {
        return info;
    }

    @Override
    public StickerData getData() {
        return info.data;
    }

    @Override
    protected Matrix getScreenMatrix() {
        return info.getMatrix();
    }

    @Override
    protected RectF getContentRect() {
        return new RectF(info.xPos, info.yPos, info.xPos + stickerBitmap.getWidth(), info.yPos + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a recycled one is skipped.
        if (!stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, info.xPos, info.yPos, stickerPaint);
        }
    }

    @Override
    protected void drawControls(Canvas canvas, float[] corners) {
        super.drawControls(canvas, corners);
        // Each icon is centred on a corner: [0],[1] is the top left and [4],[5] the bottom right.
        canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
        canvas.drawBitmap(zoomIcon, corners[4] - zoomIcon.getWidth() / 2f, corners[5] - zoomIcon.getHeight() / 2f, null);
    }

    @Override
    protected boolean onTouchDown(float x, float y) {
        // Only two points here, so [2],[3] is the bottom right corner on screen.
        float[] corners = {info.xPos, info.yPos, info.xPos + stickerBitmap.getWidth(), info.yPos + stickerBitmap.getHeight()};
        info.getMatrix().mapPoints(corners);
        // The hit radius is half the icon width, for example 30 px for a 60 px icon. Delete is
        // checked first and wins where the two circles overlap.
        deleting = isSelected() && Math.hypot(x - corners[0], y - corners[1]) <= deleteIcon.getWidth() / 2f;
        zooming = isSelected() && !deleting && Math.hypot(x - corners[2], y - corners[3]) <= zoomIcon.getWidth() / 2f;
        return deleting || zooming || super.onTouchDown(x, y);
    }

    @Override
    protected void onTouchMove(float x, float y, float dx, float dy) {
        if (zooming) {
            float[] center = {info.xPos + stickerBitmap.getWidth() / 2f, info.yPos + stickerBitmap.getHeight() / 2f};
            info.getMatrix().mapPoints(center);
            // The ratio of the finger's distance from the centre now to its distance before this
            // move: going from 100 px to 150 px gives 1.5.
            float scale = (float) (Math.hypot(x - center[0], y - center[1]) / Math.hypot(x - dx - center[0], y - dy - center[1]));
            // Scaling about the mapped centre keeps the centre still.
            info.getMatrix().postScale(scale, scale, center[0], center[1]);
        } else if (!deleting) {
            // A move after a touch on the delete icon does nothing, so the sticker stays put.
            super.onTouchMove(x, y, dx, dy);
        }
    }

    @Override
    protected void onTouchEnd() {
        // Clearing the flag first makes that second call do nothing.
        if (deleting) {
            // removeView sends this view a cancel, which comes back here
            deleting = false;
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
