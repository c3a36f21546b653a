/* Stand-in for Facebook Audience Network's interstitial (an ad service, not rebuilt here). */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdBase {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    void notifyLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void notifyError(AdError error) {
        listener.onError(this, error);
    }

    /** The placeholder is shown and dismissed at once. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
        return true;
    }
}
