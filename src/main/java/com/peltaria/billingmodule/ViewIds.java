/*
 * Re-exports the app's view ids for a premium row's title, price, description, icon and state
 * button as constants.
 */
package com.peltaria.billingmodule;

import com.peltaria.callrecorder.R;

/**
 * The views of the premium zone's rows.
 */
public final class ViewIds {
    public static final int title = R.id.title;
    public static final int price = R.id.price;
    public static final int description = R.id.description;
    public static final int sku_icon = R.id.sku_icon;
    public static final int state_button = R.id.state_button;

    private ViewIds() {
    }
}
