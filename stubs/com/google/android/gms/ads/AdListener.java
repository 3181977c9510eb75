// Stand-in for the ad service's listener: the stand-in never fills an ad, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
