package com.evrabex.photo.widgets.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrabex.photo.listener.SizeChangeListener;

/**
 * A frame slot: tells its listener the size it is measured at, so the picture can be loaded to fit.
 */
public class ImageViewListenerOnmesure extends ImageView {
    private SizeChangeListener sizeListener;

    public ImageViewListenerOnmesure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiMesureIsCalled(SizeChangeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeListener.onSizeChanged(w, h);
    }
}
