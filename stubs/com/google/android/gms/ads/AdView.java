/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): a loaded banner
 * shows a plain placeholder text.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * If setAdSize was never called, this stub fails with a NullPointerException later on the main
     * thread, while the SDK rejects the loadAd call itself.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.rgb(255, 236, 179));
                banner.setTextColor(Color.BLACK);
                int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
                removeAllViews();
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
        }, adListener);
    }

    /**
     * Only the child views and the listener are dropped here; the SDK also releases the ad itself.
     */
    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
