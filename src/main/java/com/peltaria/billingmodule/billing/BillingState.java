/*
 * Takes a snapshot of the owned product ids when it is constructed and answers each ownership
 * question by checking set membership against fixed ids. Purchases made later show up only in a
 * new instance.
 */
package com.peltaria.billingmodule.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the user owns, as the store reports it: the product ids of the in-app purchases and the
 * active subscriptions.
 */
public class BillingState {

    /**
     * These ids are checked against the store's purchase list, and in-app and subscription ids
     * share one set.
     */
    public static final String SKU_LIFETIME = "aaa001lifetimepremium";
    public static final String SKU_ADBLOCKER = "adblocker";
    public static final String SKU_FTP = "ftp";
    public static final String SKU_VOICE_ENGINE = "aaa005voiceengine";
    public static final String SKU_MONTHLY = "gold_monthly";
    public static final String SKU_YEARLY = "gold_yearly";

    private final Context context;
    private final BillingHelper billingHelper;
    /**
     * Duplicates across the two queries collapse into one entry.
     */
    private final Set<String> owned = new HashSet<>();

    public BillingState(Context context, BillingClient client, BillingHelper billingHelper) {
        this.context = context;
        this.billingHelper = billingHelper;
        // Both product types are queried synchronously and merged, so a subscription and an in-app
        // product count the same way.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            List<Purchase> purchases = client.queryPurchases(type).getPurchasesList();
            // A null purchase list adds nothing for that type.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    owned.add(purchase.getSku());
                }
            }
        }
    }

    public boolean isLifetime() {
        return owned.contains(SKU_LIFETIME);
    }

    public boolean isMonthlySubscribed() {
        return owned.contains(SKU_MONTHLY);
    }

    public boolean isYearlySubscribed() {
        return owned.contains(SKU_YEARLY);
    }

    public boolean isAdblockerOwned() {
        return owned.contains(SKU_ADBLOCKER);
    }

    public boolean isFtpOwned() {
        return owned.contains(SKU_FTP);
    }

    public boolean isVoiceEngineOwned() {
        return owned.contains(SKU_VOICE_ENGINE);
    }

    public Context getContext() {
        return context;
    }

    public BillingHelper getBillingHelper() {
        // Null when BillingUtils builds the state, because it passes no helper.
        return billingHelper;
    }
}
