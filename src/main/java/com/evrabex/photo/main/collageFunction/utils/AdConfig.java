/*
 * Each call reads its id from the resources through the given context, so the ids change with the
 * resources, not the code.
 */
package com.evrabex.photo.main.collageFunction.utils;

import android.content.Context;

import anniversary.picture.frames.R;

/**
 * The ad unit ids, kept as string resources.
 */
public class AdConfig {
    public static String getBannerId(Context context) {
        return context.getString(R.string.ad_banner_id);
    }

    public static String getInterstitialId(Context context) {
        return context.getString(R.string.ad_interstitial_id);
    }
}
