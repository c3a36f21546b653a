/*
 * Supplies SkuListAdapter with the row model for an adapter position.
 */
package com.peltaria.billingmodule.sku;

public interface SkuDataProvider {

    SkuData getData(int position);

}
