/*
 * Base for per-SKU row behaviour. Subclasses report their product type and override bindView and
 * purchase, calling the base to fill shared fields or to run the plain purchase flow. The toast
 * helpers show short messages on the billing helper's activity.
 */
package com.peltaria.billingmodule.sku;

import android.widget.Toast;

import com.peltaria.billingmodule.StringResources;
import com.peltaria.billingmodule.billing.BillingState;

public abstract class SkuHandler {

    protected final BillingState billing;

    public SkuHandler(BillingState billing) {
        this.billing = billing;
    }

    public abstract String getSkuType();

    /**
     * Fills description and price and re-enables the button; each subclass then sets the button
     * label and icon after calling this.
     */
    public void bindView(SkuData data, SkuViewHolder holder) {
        holder.description.setText(data.getDescription());
        holder.price.setText(data.getPrice());
        holder.button.setEnabled(true);
    }

    public void purchase(SkuData data) {
        // Starts a new purchase for the row's SKU with its payload through the billing helper;
        // subscription changes go through a separate helper call in the subscription handlers.
        billing.getBillingHelper().launchPurchaseFlow(data.getSku(), data.getPayload());
    }

    protected void showAlreadyPurchased() {
        Toast.makeText(
                billing.getBillingHelper().getActivity(),
                StringResources.alert_already_purchased,
                Toast.LENGTH_SHORT)
                .show();
    }

    protected void showAlreadyOwned() {
        Toast.makeText(
                billing.getBillingHelper().getActivity(),
                StringResources.alert_already_owned_with_subscription,
                Toast.LENGTH_SHORT)
                .show();
    }

    protected void showVoiceBoosterFree() {
        Toast.makeText(
                billing.getBillingHelper().getActivity(),
                StringResources.alert_voice_booster_free,
                Toast.LENGTH_SHORT)
                .show();
    }
}
