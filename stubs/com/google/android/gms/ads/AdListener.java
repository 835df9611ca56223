/*
 * Stand-in for the ad service (Google Mobile Ads SDK), which is not rebuilt here: there is no ad
 * service, so every load reports onAdFailedToLoad and no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
