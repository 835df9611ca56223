/*
 * Stand-in for the ad service (Google Mobile Ads SDK), which is not rebuilt here: there is no ad
 * service, so every load reports onAdFailedToLoad and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner: an empty view. */
public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.failLater(() -> listener);
    }
}
