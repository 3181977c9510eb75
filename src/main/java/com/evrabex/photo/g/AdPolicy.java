package com.evrabex.photo.g;

import com.evrabex.photo.AppController;
import com.evrabex.photo.main.collageFunction.helper.PurchaseUtil;

/**
 * Ads show until the user has bought the app.
 */
public class AdPolicy {
    public static boolean canShowAds() {
        return !PurchaseUtil.isPurchased(AppController.getInstance());
    }
}
