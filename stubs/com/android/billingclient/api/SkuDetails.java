/* Stand-in for Google Play Billing's product details (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    /**
     * A fixed price, unlike Play Billing's store-formatted price.
     */
    public String getPrice() {
        return "-";
    }
}
