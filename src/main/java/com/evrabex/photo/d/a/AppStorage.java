/*
 * Holds the app's internal files directory, looked up from the context once at construction.
 */
package com.evrabex.photo.d.a;

import android.content.Context;

import java.io.File;

/**
 * The app's private files folder.
 */
public class AppStorage {
    private final File directory;

    public AppStorage(Context context) {
        directory = context.getFilesDir();
    }
}
