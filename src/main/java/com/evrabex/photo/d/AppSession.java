/*
 * Keeps one process-wide AppSession holding an AppPrefs and an AppStorage built from the given
 * Context. init must run first, because getInstance throws IllegalStateException while no instance
 * exists; calling init again replaces the instance.
 */
package com.evrabex.photo.d;

import android.content.Context;

import com.evrabex.photo.d.a.AppStorage;

public class AppSession {
    protected static AppSession instance;
    protected AppPrefs prefs;
    protected AppStorage storage;

    public static AppSession getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Not initialized");
    }

    public static void init(Context context) {
        AppSession appSession = new AppSession();
        instance = appSession;
        appSession.prefs = new AppPrefs(context);
        instance.storage = new AppStorage(context);
    }
}
