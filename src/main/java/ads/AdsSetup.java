package ads;

import android.util.Log;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Mobile Ads start-up for the free flavour.
 */
public final class AdsSetup {
    public static final OnInitializationCompleteListener initListener = () -> Log.d("AdsSetup", "Mobile Ads initialized");

    private AdsSetup() {
    }
}
