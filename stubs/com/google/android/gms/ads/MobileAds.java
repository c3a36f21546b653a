/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): initialization completes at
 * once, on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /**
     * Runs a load on the main thread: it succeeds with a placeholder ad when there is a unit id,
     * and fails with error code 3 (no fill) when there is none.
     */
    static void load(String unitId, final Runnable onLoaded, final AdListener listener) {
        // Any non-empty unit id succeeds here; the SDK checks the id with the ad server and fails
        // unknown ones.
        final boolean ok = unitId != null && !unitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onLoaded.run();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(3);
                }
            }
        });
    }
}
