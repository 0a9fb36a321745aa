// Stand-in for Google Mobile Ads (the ad service is not rebuilt here): initialisation completes
// at once with no ad network; no ad is ever fetched.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }
}
