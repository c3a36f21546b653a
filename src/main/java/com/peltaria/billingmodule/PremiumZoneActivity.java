/*
 * Connects a billing client, then fills a list from two chained product queries, in-app first and
 * subscriptions second, each adding a header row and one row per product. The rows list is shared
 * state: querySkus appends to it, the adapter's item count and getData read it, and loadProducts
 * clears it before every rebuild. After a successful purchase the whole list is rebuilt, so a new
 * BillingState reads again what is owned.
 */
package com.peltaria.billingmodule;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.peltaria.billingmodule.billing.BillingHelper;
import com.peltaria.billingmodule.billing.BillingState;
import com.peltaria.billingmodule.sku.SkuData;
import com.peltaria.billingmodule.sku.SkuDataProvider;
import com.peltaria.billingmodule.sku.SkuListAdapter;
import com.peltaria.callrecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store screen: the in-app products, then the subscriptions, each row with its buy button.
 */
public class PremiumZoneActivity extends AppCompatActivity
        implements SkuDataProvider, PurchasesUpdatedListener {

    private final List<SkuData> rows = new ArrayList<>();
    private BillingClient client;
    private BillingHelper helper;
    private SkuListAdapter adapter;
    private RecyclerView list;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_zone);
        list = findViewById(R.id.sku_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        errorText = findViewById(R.id.error_text);

        // This activity receives purchase results through onPurchasesUpdated.
        client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Products are queried only after the connection is set up; any other result shows
                // the error in place of the list.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProducts();
                } else {
                    showError(StringResources.error_billing_unavailable);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection also hides the list, and no reconnect is tried.
                showError(StringResources.error_billing_unavailable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        client.endConnection();
        super.onDestroy();
    }

    @Override
    public SkuData getData(int position) {
        // A position outside the rows gives null instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any result other than OK, a cancelled purchase included, only shows a toast.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            loadProducts();
        } else {
            Toast.makeText(this, StringResources.error_billing_default, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadProducts() {
        // A new helper and adapter are made on each load, so product details and ownership come
        // from this load.
        helper = new BillingHelper(this, client);
        adapter = new SkuListAdapter(this, new BillingState(this, client, helper)) {
            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(adapter);
        // Cleared before querying so that a reload does not keep rows from the previous load.
        rows.clear();
        querySkus(BillingClient.SkuType.INAPP, StringResources.header_inapp, new Runnable() {
            @Override
            public void run() {
                querySkus(BillingClient.SkuType.SUBS, StringResources.header_subscriptions,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs after both queries, whether they succeeded or not, and only
                                // then is the adapter told about the new rows.
                                if (rows.isEmpty()) {
                                    showError(StringResources.error_no_skus);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
            }
        });
    }

    /** Adds a header row and the rows of the products of one type, then goes on. */
    private void querySkus(String type, final int headerId, final Runnable next) {
        List<String> skus = adapter.getHandlerRegistry().getSkusByType(type);
        // A type with no known ids adds no header and goes straight on.
        if (skus.isEmpty()) {
            next.run();
            return;
        }
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type)
                .build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && details != null && !details.isEmpty()) {
                    rows.add(new SkuData(getString(headerId)));
                    for (SkuDetails skuDetails : details) {
                        // Registering the details lets BillingHelper launch a flow for this id
                        // later.
                        helper.addSkuDetails(skuDetails);
                        rows.add(new SkuData(skuDetails, 1, ""));
                    }
                }
                // Called on every answer, so a failed in-app query still lets the subscriptions
                // load.
                next.run();
            }
        });
    }

    private void showError(int messageId) {
        // The list is hidden, not cleared.
        list.setVisibility(View.GONE);
        errorText.setText(messageId);
        errorText.setVisibility(View.VISIBLE);
    }
}
