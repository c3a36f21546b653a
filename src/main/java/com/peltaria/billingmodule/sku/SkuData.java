/*
 * Row model for the SKU list. One constructor copies id, title, price and description from a Play
 * Billing SkuDetails and adds a caller-supplied state and payload. The other builds a header row
 * from a title alone.
 */
package com.peltaria.billingmodule.sku;

import com.android.billingclient.api.SkuDetails;

public class SkuData {

    private String title;
    private String description;
    private String price;
    private String sku;
    private int state;
    private String payload;

    public SkuData(SkuDetails data, int state, String payload) {
        sku = data.getSku();
        title = data.getTitle();
        price = data.getPrice();
        description = data.getDescription();
        this.state = state;
        this.payload = payload;
    }

    /**
     * Header rows get state 0, which SkuListAdapter uses as the header view type. Their sku,
     * price, description and payload stay null.
     */
    public SkuData(String title) {
        this.title = title;
        this.state = 0;
    }


    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getState() {
        return state;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }

    public String getTitle() {
        return title;
    }
}
