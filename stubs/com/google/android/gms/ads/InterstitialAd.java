/* Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here). */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        }, adListener);
    }

    /** The placeholder is shown and closed at once. */
    public void show() {
        // With no listener set, show() does nothing here even when an ad is loaded; the SDK shows
        // a loaded interstitial whether or not a listener is set.
        if (loaded && adListener != null) {
            loaded = false;
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
