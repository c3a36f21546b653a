/*
 * Handles the lifetime premium row as an in-app product, keyed only on BillingState's lifetime
 * flag. That flag switches the label between "own" and "buy", and it blocks a second purchase with
 * a toast.
 */
package com.peltaria.billingmodule.sku;

import com.peltaria.billingmodule.DrawableResourceIds;
import com.peltaria.billingmodule.StringResources;
import com.peltaria.billingmodule.billing.BillingState;

public class LifetimeSkuHandler extends SkuHandler {

    public LifetimeSkuHandler(BillingState billing) {
        super(billing);
    }

    @Override
    public String getSkuType() {
        return "inapp";
    }

    @Override
    public void bindView(SkuData data, SkuViewHolder holder) {
        super.bindView(data, holder);
        // Subscriptions play no part here, unlike the add-on handlers, so a subscriber without the
        // lifetime purchase still sees "buy".
        final int state = billing.isLifetime() ?
                StringResources.button_own : StringResources.button_buy;
        holder.button.setText(state);
        holder.icon.setImageResource(DrawableResourceIds.premiumlifetime);
    }

    @Override
    public void purchase(SkuData data) {
        // Only allow purchase if not already have the purchase
        if (billing.isLifetime()) {
            showAlreadyPurchased();
        } else {
            super.purchase(data);
        }
    }
}
