/*
 * RecyclerView adapter for SKU rows supplied by a SkuDataProvider. A row whose state is 0 is a
 * header with its own layout and gets only its title. Other rows are bound and clicked through a
 * SkuHandlerRegistry, which is built once from the billing state passed to the constructor.
 */
package com.peltaria.billingmodule.sku;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltaria.billingmodule.LayoutIds;
import com.peltaria.billingmodule.billing.BillingState;

public abstract class SkuListAdapter extends RecyclerView.Adapter<SkuViewHolder>
        implements SkuViewHolder.RowClickListener {

    private final SkuHandlerRegistry handlerRegistry;
    private final SkuDataProvider dataProvider;

    public SkuListAdapter(SkuDataProvider dataProvider,
                          BillingState billing) {
        this.dataProvider = dataProvider;
        this.handlerRegistry = new SkuHandlerRegistry(billing);
    }

    /**
     * Every row button's click lands here; a position for which the provider returns null is
     * ignored.
     */
    @Override
    public void onRowClick(int position) {
        final SkuData data = dataProvider.getData(position);
        if (data == null) {
            return;
        }
        handlerRegistry.handleClick(data);
    }

    public SkuHandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    public void bindView(SkuData data, SkuViewHolder holder) {
        if (data == null) {
            return;
        }
        holder.title.setText(data.getTitle());
        // Handlers bind only non-header rows, because header rows carry no SKU to look a handler
        // up by.
        if (data.getState() != 0) {
            handlerRegistry.bindRow(data, holder);
        }
    }

    @Override
    public void onBindViewHolder(SkuViewHolder holder, int position) {
        bindView(dataProvider.getData(position), holder);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's state doubles as the view type, which onCreateViewHolder maps to a layout: 0
        // gets the header layout, any other value the full row layout.
        return dataProvider.getData(position).getState();
    }

    @Override
    public final SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new SkuViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.sku_details_row_header, parent, false), this);
        }
        return new SkuViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.sku_details_row, parent, false), this);
    }
}
