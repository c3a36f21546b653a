/*
 * Keeps the product details the store returned, keyed by product id, and launches purchase or
 * subscription-change flows for them from its activity.
 */
package com.peltaria.billingmodule.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the store's purchase flows for one screen, with the product details the store listed.
 */
public class BillingHelper {

    private final Activity activity;
    private final BillingClient client;
    private final Map<String, SkuDetails> details = new HashMap<>();

    public BillingHelper(Activity activity, BillingClient client) {
        this.activity = activity;
        this.client = client;
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        // A later details object for the same id replaces the earlier one.
        details.put(skuDetails.getSku(), skuDetails);
    }

    public Activity getActivity() {
        return activity;
    }

    public void launchPurchaseFlow(String sku, String payload) {
        // Only ids that were passed to addSkuDetails have details here; any other id gives null
        // details.
        client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details.get(sku)).build());
    }

    public void launchSubscriptionChange(String sku, ArrayList<String> oldSkus, String payload) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(details.get(sku)).setOldSku(oldSkus.get(0)).build());
    }
}
