/*
 * Stand-in for Facebook Audience Network's native ad (an ad service, not rebuilt here): a plain
 * placeholder ad with a headline, a body and a call-to-action text.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.List;

public class NativeAd extends AdBase {

    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void notifyLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    void notifyError(AdError error) {
        listener.onError(this, error);
    }

    public String getAdvertiserName() {
        return "Sample ad";
    }

    public String getAdBodyText() {
        return "A placeholder ad.";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * Only tints the media and icon views and ignores the container and clickable views, whereas
     * Audience Network wires up clicks and fills the media and icon.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView,
                                           List<View> clickableViews) {
        mediaView.setBackgroundColor(Color.rgb(255, 193, 7));
        iconView.setBackgroundColor(Color.rgb(255, 152, 0));
    }

    public void unregisterView() {
    }
}
