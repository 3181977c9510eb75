package com.evrabex.photo.main.collageFunction.sticker;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

/**
 * Keeps one sticker or text selected in the sticker container, and hands the stickers of an
 * activity that is being recreated on to the new one (their bitmaps don't go into saved state).
 */
public class StickerSelector {
    /**
     * The container that stickers were last added to.
     */
    private static ViewGroup lastContainer;

    public static DecorateView.TextAndStickerSelectedListener createSelectionListener(final ViewGroup container) {
        lastContainer = container;
        return new DecorateView.TextAndStickerSelectedListener() {
            @Override
            public void onSelected(DecorateView view) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    container.getChildAt(i).setSelected(container.getChildAt(i) == view);
                }
            }
        };
    }

    /**
     * true when a sticker on screen was selected; it is deselected.
     */
    public boolean clearSelection() {
        return lastContainer != null && ViewCompat.isAttachedToWindow(lastContainer)
                && DecorateView.clearSelection(lastContainer, StickerView2.class);
    }

    public void restoreStickers(Activity activity, ViewGroup container) {
        ViewGroup oldContainer = lastContainer;
        if (oldContainer == null || oldContainer == container || !((Activity) oldContainer.getContext()).isChangingConfigurations()) {
            return;
        }
        for (int i = 0; i < oldContainer.getChildCount(); i++) {
            if (oldContainer.getChildAt(i) instanceof StickerView2) {
                StickerView2 old = (StickerView2) oldContainer.getChildAt(i);
                StickerView2 sticker = new StickerView2(activity, old.stickerBitmap, old.info, old.deleteIcon, old.zoomIcon, old.resId, old.filePath);
                sticker.setTextAndStickerSelectedListner(createSelectionListener(container));
                container.addView(sticker);
            }
        }
    }
}
