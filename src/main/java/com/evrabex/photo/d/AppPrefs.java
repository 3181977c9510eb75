/*
 * Opens the app's private shared preferences file, named after the package, when an instance is
 * constructed.
 */
package com.evrabex.photo.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file.
 */
public class AppPrefs {
    private final SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
