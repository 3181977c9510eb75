package com.evrabex.photo.listener;

public interface AdCallback {
    /**
     * Called once the interstitial is closed, or at once when none is shown.
     */
    void onAdClosed();
}
