/*
 * Holds the editor's current choices as public static fields that any screen reads and writes
 * directly: colors, text style, shadow and glow values, the selected sticker, frame, mask and
 * slot, and the measured editor and frame sizes. Nothing resets or guards these fields, so a value
 * one screen sets is what the next screen sees until something overwrites it. The font can be
 * changed either by passing a ready Typeface to setTypeface or by naming a file for loadFont.
 */
package com.evrabex.photo.c;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;

import anniversary.picture.frames.R;

import com.evrabex.photo.AppController;

/**
 * Process-wide mutable editor state. The static initializers call AppController.getInstance() for
 * resources and assets, so this class must not load before that returns a usable object.
 */
public class AppSettings {
    public static float alpha = 0.0f;
    /**
     * Stores the resource id itself, not a resolved color, unlike colorStart and colorEnd, which
     * hold ARGB values already looked up through getColor.
     */
    public static int backgroundColor = R.color.white;
    public static boolean swapMode = false;
    public static int colorEnd = AppController.getInstance().getResources().getColor(R.color.white);
    public static int editorMode = 0;
    public static int colorStart = AppController.getInstance().getResources().getColor(R.color.white);
    public static int defaultDrawable = R.drawable.f1;
    public static String defaultText = AppController.getInstance().getResources().getString(R.string.i_love_you);
    public static float dx = 5.0f;
    public static float dy = 5.0f;
    public static String fontName = "";
    public static float textSize = 40.0f;
    public static float glowDx = 0.0f;
    public static float glowDy = 0.0f;
    public static float glowRadius = 0.0f;
    public static int gravity = Gravity.CENTER;
    public static Uri imageUri;
    public static String lastImagePath = "";
    public static String mask1Name = "m1.jpg";
    public static String mask2Name = "m2.jpg";
    public static String mask3Name = "m3.jpg";
    public static String mask4Name = "m4.jpg";
    public static String mask5Name = "m5.jpg";
    public static String mask6Name = "m6.jpg";
    public static int maskDrawable = R.drawable.m1;
    /**
     * These mode numbers are plain mutable statics, not constants, so a write to one changes it
     * for every reader.
     */
    public static int modeOne = 1;
    public static int modeThree = 3;
    public static int modeTwo = 2;
    /**
     * editorHeight, frameWidth, editorWidth and frameHeight start at 0 until assigned;
     * ScreenSize.getMaxFrameWidth and getMaxFrameHeight subtract from the editor values, so they
     * come out negative before then.
     */
    public static int editorHeight;
    public static int frameWidth;
    public static int editorWidth;
    public static int frameHeight;
    public static String frameName = "f1.png";
    public static int rotation = 0;
    /**
     * -1 means no slot is selected. tappedSlot uses the same value.
     */
    public static int selectedSlot = -1;
    public static Shader shader = null;
    public static float shadowRadius = 5.0f;
    public static int stickerDrawable = R.drawable.s1;
    public static int stickerIndex = 0;
    /**
     * The asset path of the sticker last picked in the sticker panel; a new StickerImageView shows it.
     */
    public static String stickerPath;
    public static int stickerSize = 30;
    public static int tappedSlot = -1;
    public static String cameraImagePath = "";
    public static ColorStateList textColorList = null;
    public static Typeface typeface = Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/ahundredmiles.ttf");

    public static void setTypeface(Typeface newTypeface) {
        typeface = newTypeface;
    }

    /**
     * fontFile is a name relative to the font_text asset folder; this does not update fontName, so
     * only the caller keeps the two in step.
     */
    public static void loadFont(String fontFile) {
        typeface = Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/" + fontFile);
    }
}
