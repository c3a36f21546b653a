/*
 * Handles the yearly subscription row. The label reads "own" for a yearly subscriber, "change" for
 * a monthly one and "buy" otherwise. A click from a monthly subscriber starts a subscription
 * change through the billing helper, and any other click uses the base purchase flow.
 */
package com.peltaria.billingmodule.sku;

import com.peltaria.billingmodule.DrawableResourceIds;
import com.peltaria.billingmodule.StringResources;
import com.peltaria.billingmodule.billing.BillingState;

import java.util.ArrayList;

public class YearlySubsSkuHandler extends SkuHandler {

    public YearlySubsSkuHandler(BillingState billing) {
        super(billing);
    }

    @Override
    public String getSkuType() {
        return "subs";
    }

    @Override
    public void bindView(SkuData data, SkuViewHolder holder) {
        super.bindView(data, holder);
        if (billing.isYearlySubscribed()) {
            holder.button.setText(StringResources.button_own);
        }
        else if (billing.isMonthlySubscribed()) {
            holder.button.setText(StringResources.button_change);
        }
        else {
            holder.button.setText(StringResources.button_buy);
        }
        holder.icon.setImageResource(DrawableResourceIds.subscription_icon_year);
    }

    @Override
    public void purchase(SkuData data) {
        // A null row does nothing, before any billing state is read.
        if (data == null) {
            return;
        }
        // A monthly subscriber is switched rather than sold a second subscription: the old SKU
        // list holds "gold_monthly", and the new SKU and payload come from the clicked row.
        if (billing.isMonthlySubscribed()) {
            ArrayList<String> oldSkus = new ArrayList<>();
            oldSkus.add("gold_monthly");
            billing.getBillingHelper().launchSubscriptionChange(
                    data.getSku(),
                    oldSkus,
                    data.getPayload());
        }
        else {
            super.purchase(data);
        }
    }
}
