/*
 * Answers ownership questions by reading the store's purchase list through one shared billing
 * client, which initialize connects. Each check builds a fresh BillingState that queries the
 * purchases at that moment, so the results follow the store and nothing is cached here.
 */
package com.peltaria.billingmodule;

import android.content.Context;
import android.os.Build;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.peltaria.billingmodule.billing.BillingState;
import com.peltaria.callrecorder.CallRecorderUtils;

import java.util.List;

/**
 * Ownership answers for the rest of the app, from the purchases the store reports.
 */
public class BillingUtils {

    private static BillingClient client;

    /**
     * Synchronized so that concurrent first calls build only one client; the application context
     * keeps the static client from holding an activity.
     */
    private static synchronized BillingClient getClient(Context context) {
        if (client == null) {
            client = BillingClient.newBuilder(context.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult result,
                                                       List<Purchase> purchases) {
                        }
                    })
                    .build();
        }
        return client;
    }

    private static BillingState state(Context context) {
        // There is no BillingHelper here, so this state can answer ownership questions but cannot
        // start purchases.
        return new BillingState(context, getClient(context), null);
    }

    /** Connects to the store, so that the purchases it reports are at hand. */
    public static void initialize(Context context) {
        // Neither the setup result nor a disconnect is acted on, and no retry is made.
        getClient(context).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Lifetime premium or a gold subscription. */
    public static boolean isPremiumPurchased(Context context) {
        BillingState state = state(context);
        return state.isLifetime() || state.isMonthlySubscribed() || state.isYearlySubscribed();
    }

    public static boolean isPremium(Context context) {
        return isPremiumPurchased(context);
    }

    /** Premium, or any add-on bought. */
    public static boolean isProUser(Context context) {
        BillingState state = state(context);
        // isPremiumPurchased builds its own state, so this check queries the purchases twice.
        return isPremiumPurchased(context) || state.isAdblockerOwned() || state.isFtpOwned()
                || state.isVoiceEngineOwned();
    }

    /** Premium owners and adblocker owners see no ads. */
    public static boolean isAdRemoved(Context context) {
        return isPremiumPurchased(context) || state(context).isAdblockerOwned();
    }

    /** The voice engine is owned: bought, or part of premium. */
    public static boolean isPurchased(Context context) {
        return isPremiumPurchased(context) || state(context).isVoiceEngineOwned();
    }

    /**
     * The voice engine runs only in MicToMp3Recorder, which the recorder service picks from
     * Android 6 on, except on OnePlus below Android 8.1, and there from Android 9 on or on Pixel
     * and Moto G4 devices.
     */
    public static boolean isVoiceEngineSupported(Context context) {
        // Example: on API 26 with the first device check true, this returns false; on API 28 both
        // tests here are false and the return below gives true.
        if (CallRecorderUtils.isSdkBelow(Build.VERSION_CODES.M) || (CallRecorderUtils.isOnePlusDevice()
                && CallRecorderUtils.isSdkBelow(Build.VERSION_CODES.O_MR1))) {
            return false;
        }
        // Below P only the two device checks decide, so API 24 on a device that matches neither
        // returns false.
        return CallRecorderUtils.isSdkAtLeast(Build.VERSION_CODES.P)
                || CallRecorderUtils.isMotoG4Device() || CallRecorderUtils.isPixelDevice();
    }
}
