package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import anniversary.picture.frames.R;

/**
 * A text sticker. Its box starts six times as tall as its text, the measure EffectFragment keeps
 * when the box is resized. An editable one has an edit handle.
 */
public class StickerTextView extends StickerView {
    private TextView textView;
    private boolean editable;
    private OnTextScaleListener scaleListener;
    private OnEditClickListener editListener;

    public StickerTextView(Context context, boolean editable) {
        super(context);
        this.editable = editable;
        textView = new TextView(context);
    }

    @Override
    protected View getMainView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * In pixels.
     */
    public void setTextSize(float size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * A null list keeps the theme's text colour.
     */
    public void setTextColor(ColorStateList colors) {
        if (colors != null) {
            textView.setTextColor(colors);
        }
    }

    public void initText() {
        textView.setGravity(Gravity.CENTER);
        textView.measure(0, 0);
        textView.setLayoutParams(new LayoutParams(textView.getMeasuredWidth(), (int) textView.getTextSize() * 6));
    }

    public void initControls() {
        if (editable) {
            addControl(R.string.edit, R.color.choose, Gravity.TOP | Gravity.START).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editListener.onEditClick();
                }
            });
        }
    }

    public void setListenerScaleText(OnTextScaleListener listener) {
        scaleListener = listener;
    }

    public void setiListenerEditText(OnEditClickListener listener) {
        editListener = listener;
    }

    @Override
    protected void onResize(int width, int height) {
        scaleListener.onScale(width, height);
    }

    /**
     * Given the box's new width and height.
     */
    public interface OnTextScaleListener {
        void onScale(int scale, int h);
    }
}
