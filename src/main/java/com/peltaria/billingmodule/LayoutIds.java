/*
 * Re-exports the app's layout ids for the premium rows as constants that the billing package
 * reads.
 */
package com.peltaria.billingmodule;

import com.peltaria.callrecorder.R;

/**
 * The layouts of the premium zone's rows.
 */
public final class LayoutIds {
    public static final int sku_details_row_header = R.layout.sku_details_row_header;
    public static final int sku_details_row = R.layout.sku_details_row;

    private LayoutIds() {
    }
}
