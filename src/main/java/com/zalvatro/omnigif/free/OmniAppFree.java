/*
 * Application class for the free build; after base startup, it initializes the Mobile Ads SDK and
 * creates the SubscriptionManager instance early.
 */
package com.zalvatro.omnigif.free;

import com.zalvatro.omnigif.OmniApp;
import com.google.android.gms.ads.MobileAds;

import ads.AdsSetup;
import billing.SubscriptionManager;

public final class OmniAppFree extends OmniApp {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, AdsSetup.initListener);
        SubscriptionManager.InstanceHolder.getInstance(this);
    }
}
