/* Stand-in for Facebook Audience Network's ad choices view (an ad service, not rebuilt here). */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd ad, NativeAdLayout layout) {
        // The ad and layout are ignored and nothing is drawn, unlike Audience Network, which shows
        // its ad-choices icon.
        super(context);
    }
}
