/*
 * Stand-in for Google Mobile Ads' native ad (an ad service, not rebuilt here): a plain placeholder
 * ad with a headline, a body, a call-to-action text and a plain image.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(Color.rgb(255, 193, 7));
        }
    }

    public UnifiedNativeAd(Context context) {
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public String getHeadline() {
        return "Sample ad";
    }

    public String getBody() {
        return "A placeholder ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image();
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    /**
     * This frees nothing here; the SDK releases the ad's resources.
     */
    public void destroy() {
    }
}
