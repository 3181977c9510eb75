package com.evrabex.photo.c;

import android.content.Context;
import android.view.View;

import com.evrabex.photo.listener.AdCallback;
import com.evrabex.photo.g.AdPolicy;
import com.evrabex.photo.main.collageFunction.utils.AdConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one shared interstitial. loadInterstitial replaces it, dropping any listener set on the
 * previous one.
 */
public class AdManager {
    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AdConfig.getInterstitialId(context));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * adCallback.onAdClosed runs on every path except the one that calls show(). There it is left
     * to the listener's onAdClosed(), which also requests the next ad.
     */
    public static void showInterstitial(final AdCallback adCallback) {
        if (AdPolicy.canShowAds()) {
            if (interstitialAd != null) {
                // Set before the isLoaded() check, so the listener is already attached whenever show() runs.
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        adCallback.onAdClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                return;
            }
            adCallback.onAdClosed();
            if (interstitialAd != null) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            return;
        }
        adCallback.onAdClosed();
    }

    public static void loadBanner(final AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
        // The view is made VISIBLE only from the listener's onAdLoaded().
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
