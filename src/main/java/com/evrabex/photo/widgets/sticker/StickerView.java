package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import anniversary.picture.frames.R;

/**
 * A picture or text laid over the collage. A touch selects it and a drag moves it; a drag on its
 * size handle resizes it. Its control items (the selection tint and the handles) are hidden when
 * another sticker is selected and before the collage is saved.
 */
public abstract class StickerView extends FrameLayout {
    private OnStickerTouchListener mTouchListener;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        super(context);
    }

    /**
     * The picture or the text, sized by its layout params.
     */
    protected abstract View getMainView();

    /**
     * Called once the size handle has given the main view a new size.
     */
    protected void onResize(int width, int height) {
    }

    public void initSticker() {
        addView(getMainView());
        final View sizeHandle = addControl(R.string.size, R.color.red_main, Gravity.BOTTOM | Gravity.END);
        sizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The width follows the handle, no narrower than the handle, and the height
                    // keeps the sticker's proportions.
                    ViewGroup.LayoutParams params = getMainView().getLayoutParams();
                    float scale = Math.max(sizeHandle.getWidth(), params.width + event.getRawX() - lastX) / params.width;
                    params.width = (int) (params.width * scale);
                    params.height = (int) (params.height * scale);
                    getMainView().setLayoutParams(params);
                    onResize(params.width, params.height);
                }
                lastX = event.getRawX();
                return true;
            }
        });
        showControls();
    }

    /**
     * A handle: a word on a coloured ground, in one corner of the sticker.
     */
    protected View addControl(int textId, int colorId, int gravity) {
        TextView control = new TextView(getContext());
        control.setText(textId);
        control.setTextColor(Color.WHITE);
        control.setBackgroundResource(colorId);
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return control;
    }

    public void showControls() {
        setControlItemsHidden(false);
    }

    public void hideControls() {
        setControlItemsHidden(true);
    }

    /**
     * Every child after the main view is a control item.
     */
    public void setControlItemsHidden(boolean hidden) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(hidden ? GONE : VISIBLE);
        }
        setBackgroundResource(hidden ? 0 : R.color.sticker_selected);
    }

    public void setmTouchListener(OnStickerTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showControls();
            mTouchListener.onSelected(this);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            setX(getX() + event.getRawX() - lastX);
            setY(getY() + event.getRawY() - lastY);
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    public interface OnStickerTouchListener {
        void onSelected(View view);
    }

    public interface OnEditClickListener {
        void onEditClick();
    }
}
