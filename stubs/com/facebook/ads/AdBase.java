/*
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): the load that its ads
 * share. With a placement id the load completes on the main thread; with none it fails there.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class AdBase implements Ad {

    private final String placementId;
    boolean loaded;

    AdBase(String placementId) {
        this.placementId = placementId;
    }

    abstract void notifyLoaded();

    abstract void notifyError(AdError error);

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    notifyError(new AdError("No fill"));
                } else {
                    loaded = true;
                    notifyLoaded();
                }
            }
        });
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
