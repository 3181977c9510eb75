/*
 * A crop panel. setupViews builds a CropView from the bitmap given through setBitmap. The apply
 * button rounds the view's crop rectangle to whole picture pixels for CropListener.onCropApply,
 * while cancel and back both call onCropCancel. setBitmap may come before or after the views
 * exist, because the bitmap is kept in a field and handed to the view when it is made. Inside
 * CropView, one matrix maps picture pixels to the view and its inverse maps touches back.
 */
package com.evrabex.photo.main.collageFunction.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;

/**
 * The crop panel: shows the picture with a crop rectangle whose corners follow the finger, and
 * hands the rectangle, in picture pixels, to the listener on apply.
 */
public class CropFragment extends BaseFragment {
    private Bitmap bitmap;
    private CropListener cropListener;
    private CropView cropView;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before setupViews there is no view yet; the stored bitmap is passed to it there.
        if (cropView != null) {
            cropView.setBitmap(bitmap);
        }
    }

    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    /**
     * Back leaves the crop as cancel does.
     */
    public void handleBackPressed() {
        // With no listener set, back and cancel do nothing.
        if (cropListener != null) {
            cropListener.onCropCancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop;
    }

    @Override
    protected void setupViews(View root) {
        cropView = new CropView(context);
        cropView.setBitmap(bitmap);
        ((ViewGroup) root.findViewById(R.id.crop_view_container)).addView(cropView);
        root.findViewById(R.id.button_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        root.findViewById(R.id.button_crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the view at click time, so the last drag is included.
                RectF crop = cropView.crop;
                if (cropListener != null) {
                    // For example, left 10.4 and right 200.6 round to 10 and 201. Touches are
                    // clamped to the picture, so the values stay between 0 and the picture's size.
                    cropListener.onCropApply(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
                }
            }
        });
    }

    @Override
    protected void onReady() {
    }

    public interface CropListener {
        void onCropCancel();

        void onCropApply(int left, int top, int right, int bottom);
    }

    /**
     * The picture fitted into the view; crop is kept in picture pixels. A touch takes the nearest
     * corner of the rectangle, which then follows the finger inside the picture.
     */
    static class CropView extends View {
        /**
         * Kept in picture pixels, so it lines up with the bitmap at any view size.
         */
        final RectF crop = new RectF();
        private Bitmap bitmap;
        private final Matrix matrix = new Matrix();
        /**
         * The inverse of matrix, used to turn touch points into picture pixels. fit refreshes both
         * together.
         */
        private final Matrix inverse = new Matrix();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint linePaint = new Paint();
        /**
         * Reused for every touch event so no array is allocated per move.
         */
        private final float[] point = new float[2];
        /**
         * The corner being dragged. It is chosen on ACTION_DOWN and kept through the moves that
         * follow.
         */
        private int corner;

        CropView(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // A new bitmap resets the crop to the whole picture; a null one leaves the old
                // rectangle.
                crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            // The picture size may have changed, so it is fitted again. onSizeChanged fits again
            // once the view is measured.
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            fit();
        }

        private void fit() {
            if (bitmap != null) {
                // CENTER keeps the aspect ratio and centres the picture. For example, a 1000x500
                // bitmap in a 500x500 view scales by 0.5 to 500x250 and sits 125 px down.
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
                // The inverse must follow every change to matrix, or touches would map to the old
                // fit.
                matrix.invert(inverse);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // There is nothing to draw without a bitmap, and drawing a recycled bitmap throws.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(bitmap, matrix, paint);
            RectF shown = new RectF();
            // The crop rectangle is mapped into view coordinates so it can be drawn over the
            // picture.
            matrix.mapRect(shown, crop);
            canvas.save();
            // DIFFERENCE leaves only the area outside the rectangle drawable, so the dark fill
            // dims everything but the crop. save and restore remove that clip before the outline
            // is drawn.
            canvas.clipRect(shown, Region.Op.DIFFERENCE);
            canvas.drawColor(0x99000000);
            canvas.restore();
            canvas.drawRect(shown, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false without a bitmap leaves the touch unconsumed.
            if (bitmap == null) {
                return false;
            }
            point[0] = event.getX();
            point[1] = event.getY();
            // Turns the touch point into picture pixels through the inverse matrix.
            inverse.mapPoints(point);
            // Clamped into the picture, so a touch left of it gives x 0 and the crop never leaves
            // the bitmap.
            float x = Math.min(Math.max(point[0], 0), bitmap.getWidth());
            float y = Math.min(Math.max(point[1], 0), bitmap.getHeight());
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // corners: 0 top left, 1 top right, 2 bottom right, 3 bottom left
                boolean right = Math.abs(x - crop.right) < Math.abs(x - crop.left);
                boolean bottom = Math.abs(y - crop.bottom) < Math.abs(y - crop.top);
                // For example, on a 0,0,100,100 crop, a touch at 80,30 is nearer the right and the
                // top, which gives corner 1.
                corner = bottom ? (right ? 2 : 3) : (right ? 1 : 0);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (corner == 0 || corner == 3) {
                    // Each side stays at least one picture pixel from its opposite, so the
                    // rectangle never flips or collapses.
                    crop.left = Math.min(x, crop.right - 1);
                } else {
                    crop.right = Math.max(x, crop.left + 1);
                }
                if (corner == 0 || corner == 1) {
                    crop.top = Math.min(y, crop.bottom - 1);
                } else {
                    crop.bottom = Math.max(y, crop.top + 1);
                }
                // Redrawn only on moves, since ACTION_DOWN just picks the corner.
                invalidate();
            }
            // Returning true on ACTION_DOWN is what makes the view receive the moves that follow.
            return true;
        }
    }
}
