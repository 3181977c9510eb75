/*
 * Caches the screen size once through init, which also copies it into ScreenInfo, and derives
 * layout sizes from it with integer arithmetic. Most sizes depend on screenHeight alone, so the
 * screen-based getters return 0 until init has run. The max frame sizes also depend on the
 * AppSettings editor sizes.
 */
package com.evrabex.photo.c;

import android.app.Activity;

import com.evrabex.photo.d.ScreenInfo;
import com.evrabex.photo.g.AppUtils;

public class ScreenSize {
    public static int screenHeight;
    public static int screenWidth;

    /**
     * Example with screenHeight 1920: 1920 - 96 = 1824. getDefaultFrameHeight gives the same
     * value.
     */
    public static int getDefaultFrameWidth() {
        return screenHeight - (screenHeight / 20);
    }

    public static void init(Activity activity) {
        screenWidth = AppUtils.getScreenWidth(activity);
        screenHeight = AppUtils.getScreenHeight(activity);
        ScreenInfo.setScreenHeight(screenHeight);
        ScreenInfo.setScreenWidth(screenWidth);
    }

    public static int getDefaultFrameHeight() {
        return screenHeight - (screenHeight / 20);
    }

    /**
     * With screenHeight 1920: 1920 / 3.5 = 548.57, truncated to 548.
     */
    public static int getThumbWidth() {
        return (int) (((double) screenHeight) / 3.5d);
    }

    public static int getPanelHeight() {
        return (int) (((double) screenHeight) / 2.2d);
    }

    /**
     * Rounded down to a multiple of 3. A panel of 872 gives 218 * 3 = 654, and getTabHeight
     * then gives 218.
     */
    public static int getPagerHeight() {
        return (getPanelHeight() / 4) * 3;
    }

    public static int getTabHeight() {
        return getPanelHeight() - ((getPanelHeight() / 4) * 3);
    }

    /**
     * With a 1080 x 1920 screen: 1080 - 960 = 120.
     */
    public static int getOffsetX() {
        return screenWidth - (screenHeight / 2);
    }

    public static int getMargin() {
        return screenHeight / 6;
    }

    /**
     * With screenHeight 1920 the padding is 128, so this gives 1920 - 256 = 1664.
     */
    public static int getInnerWidth() {
        return screenHeight - (getPadding() * 2);
    }

    public static int getPadding() {
        return screenHeight / 15;
    }

    public static int getSmallPadding() {
        return screenHeight / 19;
    }

    public static int getMaxFrameWidth() {
        return AppSettings.editorWidth - (screenHeight / 20);
    }

    public static int getMaxFrameHeight() {
        return AppSettings.editorHeight - (screenHeight / 20);
    }
}
