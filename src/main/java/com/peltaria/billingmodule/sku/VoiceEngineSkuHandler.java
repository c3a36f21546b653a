/*
 * Handles the voice engine add-on row as an in-app product. A device that BillingUtils reports as
 * unsupported is treated like an owner: its button reads "own" and a click shows the
 * voice-booster-free toast. Otherwise lifetime, direct ownership or any subscription blocks the
 * purchase with a toast before the base flow runs.
 */
package com.peltaria.billingmodule.sku;

import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.billingmodule.DrawableResourceIds;
import com.peltaria.billingmodule.StringResources;
import com.peltaria.billingmodule.billing.BillingState;

public class VoiceEngineSkuHandler extends SkuHandler {

    public VoiceEngineSkuHandler(BillingState billing) {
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
                !BillingUtils.isVoiceEngineSupported(billing.getContext()) ||
                        billing.isLifetime() ||
                        billing.isMonthlySubscribed() ||
                        billing.isYearlySubscribed() ||
                        billing.isVoiceEngineOwned() ?
                        StringResources.button_own : StringResources.button_buy;
        holder.button.setText(state);
        holder.icon.setImageResource(DrawableResourceIds.voice_voe_icon);
    }

    @Override
    public void purchase(SkuData data) {
        if (data != null && !BillingUtils.isVoiceEngineSupported(billing.getContext())) {
            showVoiceBoosterFree();
            return;
        }
        // The checks run in order: unsupported device, then lifetime or ownership, then any
        // subscription. The first match decides which toast appears.
        if (billing.isLifetime() || billing.isVoiceEngineOwned()) {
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
