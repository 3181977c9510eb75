package com.evrabex.photo.d;

/**
 * The screen size in pixels, as ScreenSize.init measured it.
 */
public class ScreenInfo {
    private static int screenWidth;
    private static int screenHeight;

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }
}
