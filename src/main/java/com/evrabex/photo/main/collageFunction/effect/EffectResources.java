package com.evrabex.photo.main.collageFunction.effect;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import anniversary.picture.frames.R;

import com.evrabex.photo.AppController;

/**
 * The textures and light overlays of the effect panel, read from res/values/arrays.xml. Index 0
 * of each list is "none".
 */
public class EffectResources {
    public static final int blendScreen = 0;
    public static final int blendMultiply = 1;
    public static final int blendOverlay = 2;

    public static int[] textureThumbIds;
    public static int[] textureIds;
    public static int[] overlayThumbIds;
    public static int[] overlayIds;
    public static int[] textureBlendModes;

    /**
     * Effects past an adapter's lastFreePosition stay locked while this is false.
     */
    public static boolean premiumUnlocked = false;

    static {
        init(AppController.getInstance());
    }

    public static void init(Context context) {
        Resources resources = context.getResources();
        textureIds = readIds(resources, R.array.effect_textures);
        textureThumbIds = textureIds;
        overlayIds = readIds(resources, R.array.effect_overlays);
        overlayThumbIds = overlayIds;
        textureBlendModes = resources.getIntArray(R.array.effect_texture_blend_modes);
    }

    private static int[] readIds(Resources resources, int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    /**
     * Bytes the heap can still grow by.
     */
    public static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * A sixth of the screen width, so six thumbnails fill a row.
     */
    public static int getThumbSize(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / 6;
    }

    public interface InitListener {
        void onInit();
    }

    public interface ReadyListener {
        void onReady();
    }

    public interface LoadListener {
        void onLoadRequested();
    }
}
