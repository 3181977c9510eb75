package com.evrabex.photo.c;

import android.content.Context;
import android.view.View;

import com.evrabex.photo.e.AdCallback;
import com.evrabex.photo.g.AdPolicy;
import com.evrabex.photo.main.collageFunction.e.AdConfig;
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
        interstitialAd.setAdUnitId(AdConfig.getAdUnitId(context));
        interstitialAd.loadAd(new AdRequest.Builder().a());
    }

    /**
     * adCallback.onClosed runs on every path except the one that calls b(). There it is left to
     * the listener's a(), which also requests the next ad.
     */
    public static void showInterstitial(final AdCallback adCallback) {
        if (AdPolicy.canShowAds()) {
            if (interstitialAd != null) {
                // Set before the a() check, so the listener is already attached whenever b() runs.
                interstitialAd.setAdListener(new AdListener() {
                    public void a() {
                        adCallback.onClosed();
                        interstitialAd.loadAd(new AdRequest.Builder().a());
                    }
                });
            }
            if (interstitialAd != null && interstitialAd.a()) {
                interstitialAd.b();
                return;
            }
            adCallback.onClosed();
            if (interstitialAd != null) {
                interstitialAd.loadAd(new AdRequest.Builder().a());
            }
            return;
        }
        adCallback.onClosed();
    }

    public static void loadBanner(final AdView adView) {
        adView.loadAd(new AdRequest.Builder().a());
        // The view is made VISIBLE only from the listener's b().
        adView.setAdListener(new AdListener() {
            public void b() {
                super.b();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }
}
