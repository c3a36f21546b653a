/* Stand-in for Google Mobile Ads' banner size (an ad service, not rebuilt here). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int widthDp;
    final int heightDp;

    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context,
                                                                           int widthDp) {
        // The height is always 50 dp here, whatever the width; the real method works out an
        // adaptive height for the device.
        return new AdSize(widthDp, 50);
    }
}
