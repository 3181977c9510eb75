package com.evrabex.photo.main.collageFunction.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.SeekBar;

import anniversary.picture.frames.R;

import java.io.File;

/**
 * Small editor helpers: seek bar look, frame-change record, export size and shared file uris.
 */
public class SeekBarHelper {
    public static final String PREFS_NAME = "editor";
    public static final String KEY_OUTPUT_SIZE = "output_size";

    public static void applyStyle(Context context, SeekBar seekBar) {
        int color = ContextCompat.getColor(context, R.color.red_main);
        seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void onFrameSelected(Context context) {
        EventLogger.logEvent(context, "Frame-Selected");
    }

    /**
     * The longest side of a saved picture: the stored setting, or defaultSize when none is stored.
     */
    public static int getOutputSize(Context context, int defaultSize) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_OUTPUT_SIZE, defaultSize);
    }

    /**
     * A uri another app can read: a file uri when asked for one or before Android 7, otherwise the
     * app's FileProvider uri.
     */
    public static Uri getFileUri(Context context, File file, boolean fileScheme) {
        if (fileScheme || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
