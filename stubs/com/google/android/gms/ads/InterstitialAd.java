/*
 * Stand-in for the ad service (Google Mobile Ads SDK), which is not rebuilt here: there is no ad
 * service, so every load reports onAdFailedToLoad and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> listener);
    }

    /** Never true: no ad loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
