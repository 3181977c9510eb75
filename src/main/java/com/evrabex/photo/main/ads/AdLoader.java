package com.evrabex.photo.main.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrabex.photo.c.AdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdLoader {
    /**
     * Puts a banner into the container and requests its ad. The banner stays hidden until an ad
     * has loaded (AdManager.loadBanner shows it then).
     */
    public static AdView loadBanner(Activity activity, String adUnitId, AdSize adSize, FrameLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setVisibility(View.GONE);
        container.addView(adView);
        AdManager.loadBanner(adView);
        return adView;
    }
}
