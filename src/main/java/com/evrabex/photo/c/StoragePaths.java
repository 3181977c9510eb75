package com.evrabex.photo.c;

import android.os.Environment;

import com.evrabex.photo.AppController;

/**
 * Where saved pictures go: the app's own picture folder, which needs no storage permission.
 */
public class StoragePaths {
    public static String outputDir = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
}
