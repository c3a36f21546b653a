/*
 * Maps SKU id strings to their handlers and routes row binding and clicks by the row's SKU. The
 * map is filled once in the constructor from BillingState, so the set of handled SKUs is fixed
 * then. Each handler still reads billing state afresh on every bind and click.
 */
package com.peltaria.billingmodule.sku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.peltaria.billingmodule.billing.BillingState;

public class SkuHandlerRegistry {

    private final Map<String, SkuHandler> handlers = new HashMap<>();

    public SkuHandlerRegistry(BillingState billing) {
        // Without billing state the map stays empty, so bindRow and handleClick do nothing for any
        // row.
        if (billing == null) {
            return;
        }

        if (billing.isLifetime()) {
            // Add lifetime option
            handlers.put("aaa001lifetimepremium", new LifetimeSkuHandler(billing));
        }

        // Adblocker
        handlers.put("adblocker", new AdblockerSkuHandler(billing));

        // FTP Addon
        handlers.put("ftp", new FtpSkuHandler(billing));

        if (billing.isVoiceEngineOwned()) {
            // VoiceEngine Addon
            handlers.put("aaa005voiceengine", new VoiceEngineSkuHandler(billing));
        }

        if (billing.isMonthlySubscribed() && !billing.isLifetime()) {
            // Monthly gold
            handlers.put("gold_monthly", new MonthlySubsSkuHandler(billing));
        }

        if (billing.isYearlySubscribed() && !billing.isLifetime()) {
            // Yearly gold
            handlers.put("gold_yearly", new YearlySubsSkuHandler(billing));
        }
    }

    /**
     * Collects the keys whose handler reports the given type, in HashMap iteration order, which is
     * not defined. For example, a monthly subscriber without lifetime or the voice engine yields
     * ["gold_monthly"] for "subs" and adblocker plus ftp for "inapp".
     */
    public final List<String> getSkusByType(String type) {
        final List<String> skus = new ArrayList<>();
        final Set<String> keys = handlers.keySet();
        for (String key : keys) {
            SkuHandler handler = handlers.get(key);
            if (handler != null && handler.getSkuType().equals(type)) {
                skus.add(key);
            }
        }
        return skus;
    }

    public void bindRow(SkuData data, SkuViewHolder holder) {
        // A SKU with no registered handler, including a header's null SKU, finds nothing and the
        // row is left as the base adapter set it.
        SkuHandler handler = handlers.get(data.getSku());
        if (handler != null) {
            handler.bindView(data, holder);
        }
    }

    public void handleClick(SkuData data) {
        SkuHandler handler = handlers.get(data.getSku());
        if (handler != null) {
            handler.purchase(data);
        }
    }
}
