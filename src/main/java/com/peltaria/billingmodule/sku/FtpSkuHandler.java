/*
 * Handles the FTP add-on row as an in-app product. BillingState decides whether the button reads
 * "own" or "buy". A click either shows a toast explaining why no purchase is needed or falls
 * through to the base purchase flow.
 */
package com.peltaria.billingmodule.sku;

import com.peltaria.billingmodule.DrawableResourceIds;
import com.peltaria.billingmodule.StringResources;
import com.peltaria.billingmodule.billing.BillingState;

public class FtpSkuHandler extends SkuHandler {

    public FtpSkuHandler(BillingState billing) {
        super(billing);
    }

    @Override
    public String getSkuType() {
        return "inapp";
    }

    @Override
    public void bindView(SkuData data, SkuViewHolder holder) {
        super.bindView(data, holder);
        int state =
                billing.isLifetime() ||
                        billing.isMonthlySubscribed() ||
                        billing.isYearlySubscribed() ||
                        billing.isFtpOwned() ?
                        StringResources.button_own : StringResources.button_buy;
        holder.button.setText(state);
        holder.icon.setImageResource(DrawableResourceIds.ftp_icon);
    }

    @Override
    public void purchase(SkuData data) {
        // Lifetime or direct ownership is checked before subscriptions, so a user with both sees
        // the already-purchased toast rather than the subscription one.
        if (data != null && (billing.isLifetime() || billing.isFtpOwned())) {
            showAlreadyPurchased();
            return;
        }
        if (billing.isMonthlySubscribed() || billing.isYearlySubscribed()) {
            showAlreadyOwned();
            return;
        }
        super.purchase(data);
    }
}
