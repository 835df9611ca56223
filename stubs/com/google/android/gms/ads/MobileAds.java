/*
 * Stand-in for the ad service (Google Mobile Ads SDK), which is not rebuilt here: there is no ad
 * service, so every load reports onAdFailedToLoad and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
