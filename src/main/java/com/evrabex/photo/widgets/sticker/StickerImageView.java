package com.evrabex.photo.widgets.sticker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.g.BitmapUtil;

/**
 * A sticker showing the picture last picked in the sticker panel (AppSettings.stickerPath).
 */
public class StickerImageView extends StickerView {
    private ImageView imageView;

    public StickerImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapUtil.loadAssetBitmap(context, AppSettings.stickerPath));
        // It starts a quarter of the screen wide.
        int size = ScreenSize.screenWidth / 4;
        imageView.setLayoutParams(new LayoutParams(size, size));
    }

    @Override
    protected View getMainView() {
        return imageView;
    }
}
