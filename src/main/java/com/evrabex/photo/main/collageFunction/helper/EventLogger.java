package com.evrabex.photo.main.collageFunction.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Records what the user did: a count per event name, kept on the device. No analytics service is
 * reached.
 */
public class EventLogger {
    public static final String PREFS_NAME = "events";

    public static void logEvent(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).apply();
        Log.d("EventLogger", name);
    }
}
