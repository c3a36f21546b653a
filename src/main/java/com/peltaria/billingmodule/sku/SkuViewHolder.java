/*
 * Holds the views of one SKU row, looked up by id when the holder is created. It forwards button
 * clicks, with the holder's adapter position, to a RowClickListener, which SkuListAdapter
 * implements.
 */
package com.peltaria.billingmodule.sku;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltaria.billingmodule.ViewIds;

public final class SkuViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView description;
    public TextView price;
    public Button button;
    public ImageView icon;

    public SkuViewHolder(View root, final RowClickListener listener) {
        super(root);
        title = root.findViewById(ViewIds.title);
        price = root.findViewById(ViewIds.price);
        description = root.findViewById(ViewIds.description);
        icon = root.findViewById(ViewIds.sku_icon);
        button = root.findViewById(ViewIds.state_button);
        // A layout without the state button leaves this field null, and such rows take no clicks.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is being
                    // removed; it is passed on unchanged.
                    listener.onRowClick(getAdapterPosition());
                }
            });
        }
    }

    public interface RowClickListener {
        void onRowClick(int position);
    }
}
