/*
 * Supplies the shared interstitial ad setup with two unit IDs read once from remote config. The
 * value from getAdfbInterstitialPlayReturn is handed out as the Facebook unit, and the value from
 * getAdmobInterstitialPlayReturn as the AdMob unit.
 */
package com.peltaria.callrecorder.ads;

import android.content.Context;

import app.ads.InterstitialAds;
import app.remoteconfig.RemoteConfigManager;

public class InterstitialAdsManager extends InterstitialAds {

    private static InterstitialAdsManager instance = null;

    /**
     * Lazily creates the single instance. Both IDs are read in the constructor, so remote-config
     * changes after the first call are not picked up.
     */
    public static synchronized InterstitialAdsManager getInstance(Context context) {
        if(instance == null) {
            instance = new InterstitialAdsManager(context);
        }
        return instance;
    }

    private String firstAdUnitId;

    private String secondAdUnitId;

    private InterstitialAdsManager(Context context) {
        super();
        firstAdUnitId = RemoteConfigManager.getInstance().getAdfbInterstitialPlayReturn();
        secondAdUnitId = RemoteConfigManager.getInstance().getAdmobInterstitialPlayReturn();
    }

    @Override
    public String getAdmobUnitId() {
        return secondAdUnitId;
    }

    @Override
    public String getFbUnitId() {
        return firstAdUnitId;
    }

    @Override
    public String getLogTag() {
        return "InterstitialAdsManager";
    }
}
