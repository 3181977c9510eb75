/*
 * Static helpers for activities: screen size in pixels from the default display, long or short
 * toasts, and starting an activity with extras.
 */
package com.evrabex.photo.g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class AppUtils {
    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    /**
     * Fills a new DisplayMetrics from the window's default display, so each call reads the current
     * size afresh.
     */
    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * This one stays up long; both showToast overloads use the short duration.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the activity without waiting for a result, passing every extra from the bundle into
     * the intent.
     */
    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
