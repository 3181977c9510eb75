package com.evrabex.photo.widgets.textview;

import android.graphics.Typeface;

import com.evrabex.photo.AppController;

/**
 * The typefaces of the editor screens, loaded once from the app's fonts.
 */
public class FontManager {
    private static FontManager instance;
    public Typeface headerTypeface;

    private FontManager() {
        headerTypeface = Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf");
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }
}
