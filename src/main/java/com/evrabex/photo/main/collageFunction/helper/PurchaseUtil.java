package com.evrabex.photo.main.collageFunction.helper;

import android.content.Context;

/**
 * Reads the purchase record. Nothing in the app writes it, so it answers unpaid until a purchase
 * is recorded.
 */
public class PurchaseUtil {
    public static final String PREFS_NAME = "purchase";
    public static final String KEY_PURCHASED = "purchased";

    public static boolean isPurchased(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PURCHASED, false);
    }
}
