package com.evrabex.photo.main.collageFunction.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker or text over the photo, as large as its container. It draws its content through its
 * screen matrix, takes only the touches that land on the content (select, then drag), outlines
 * itself while selected and reports each touch-up with its data.
 */
public abstract class DecorateView extends View {
    private DecorateTouchUpListener touchUpListener;
    private TextAndStickerSelectedListener selectedListener;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public DecorateView(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public abstract StickerData getData();

    /**
     * Maps the content's own coordinates to the view's.
     */
    protected abstract Matrix getScreenMatrix();

    /**
     * The content's rectangle in its own coordinates.
     */
    protected abstract RectF getContentRect();

    protected abstract void drawContent(Canvas canvas);

    public void setMatrix(StickerMatrix matrix) {
        getScreenMatrix().set(matrix);
    }

    public void setOnDecorateViewTouchUp(DecorateTouchUpListener touchUpListener) {
        this.touchUpListener = touchUpListener;
    }

    public void setTextAndStickerSelectedListner(TextAndStickerSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(getScreenMatrix());
        drawContent(canvas);
        canvas.restore();
        if (isSelected()) {
            RectF rect = getContentRect();
            float[] corners = {rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
            getScreenMatrix().mapPoints(corners);
            drawControls(canvas, corners);
        }
    }

    /**
     * corners are the content's corners on screen, clockwise from the top left.
     */
    protected void drawControls(Canvas canvas, float[] corners) {
        Path outline = new Path();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            outline.lineTo(corners[i], corners[i + 1]);
        }
        outline.close();
        canvas.drawPath(outline, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y, x - lastX, y - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchUpListener != null) {
                    touchUpListener.onDecorateTouchUp(getData());
                }
                onTouchEnd();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Takes a touch on the content and selects this view (through the listener, which also
     * deselects the others).
     */
    protected boolean onTouchDown(float x, float y) {
        Matrix inverse = new Matrix();
        getScreenMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        if (!getContentRect().contains(point[0], point[1])) {
            return false;
        }
        if (selectedListener != null) {
            selectedListener.onSelected(this);
        } else {
            setSelected(true);
        }
        return true;
    }

    protected void onTouchMove(float x, float y, float dx, float dy) {
        getScreenMatrix().postTranslate(dx, dy);
    }

    protected void onTouchEnd() {
    }

    /**
     * Deselects the selected children of container that are of type; true when there was one.
     */
    public static boolean clearSelection(ViewGroup container, Class<? extends DecorateView> type) {
        boolean cleared = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (type.isInstance(child) && child.isSelected()) {
                child.setSelected(false);
                cleared = true;
            }
        }
        return cleared;
    }

    public interface DecorateTouchUpListener {
        void onDecorateTouchUp(StickerData stickerData);
    }

    public interface TextAndStickerSelectedListener {
        void onSelected(DecorateView view);
    }
}
