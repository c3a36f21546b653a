/*
 * Picks the native-ad unit IDs for a details screen, reading them from remote config once, when
 * the single instance is first built. The AdMob unit is chosen by converting a resource dimension
 * to dp and comparing it with a threshold. That threshold depends on a remote-config flag: 200
 * when the flag is set, 120 when it is not.
 */
package com.peltaria.callrecorder.ads;

import android.content.Context;

import app.ads.NativeAdsBase;
import app.remoteconfig.RemoteConfigManager;

import com.peltaria.callrecorder.R;

public class NativeAdsDetailsManager extends NativeAdsBase {

    private static NativeAdsDetailsManager instance = null;

    public static synchronized NativeAdsDetailsManager getInstance(Context context) {
        if(instance == null) {
            instance = new NativeAdsDetailsManager(context);
        }
        return instance;
    }

    private String adUnitId;
    private String imageAdUnitId;

    private NativeAdsDetailsManager(Context context) {
        super(context);

        adUnitId = RemoteConfigManager.getInstance().getAdfbNativeDetail();

        // Dividing the pixel dimension by the display density gives dp. For example, 300 px at
        // density 2.0 is 150 dp. That picks the image unit when the flag is set (150 < 200) and
        // the regular unit when it is not (150 is at least 120).
        float screenWidthDp = context.getResources().getDimension(R.dimen.common_native_ads_image_height) / context.getResources().getDisplayMetrics().density;
        boolean showVideoOnlySw400 = RemoteConfigManager.getInstance().isShowVideoAdsOnlySw400();
        if ((showVideoOnlySw400 && (screenWidthDp < 200))
                || (!showVideoOnlySw400 && (screenWidthDp < 120))) {
            imageAdUnitId = RemoteConfigManager.getInstance().getAdmobNativeDetailImage();
        } else {
            imageAdUnitId = RemoteConfigManager.getInstance().getAdmobNativeDetail();
        }
    }

    @Override
    public String getAdmobUnitId() {
        return imageAdUnitId;
    }

    @Override
    public String getFbPlacementId() {
        return adUnitId;
    }

    @Override
    public String getAdTag() {
        return "NativeAdsDetailsManager";
    }
}
