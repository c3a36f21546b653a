/*
 * Keeps a process-wide cache of Firebase Remote Config values, both strings and numeric settings,
 * and exposes them through getters. getInstance lazily builds the single instance, whose
 * constructor installs XML defaults and then copies every config field from Remote Config via
 * loadValues. Getters return those cached copies and never query Firebase directly. refresh
 * reloads the fields, starts a fetch, and when the fetch completes it activates any fetched values
 * and reloads the fields again, so getter results change only at those reload points.
 */
package app.remoteconfig;

import app.R;

import app.contacts.util.AppLog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

public class RemoteConfigManager {

    /**
     * Created on the first getInstance call and kept for the life of the process, since the class
     * offers no way to reset it.
     */
    private static RemoteConfigManager instance;

    /**
     * Integer fields hold getLong results narrowed with an int cast, so a remote value outside the
     * int range keeps only its low 32 bits, e.g. 4294967297 becomes 1.
     */
    private int androidAdsProbability = 0;
    private double rateAfterHours = 0;
    private double rateAfterHoursFirstClass = 0;
    private int lessThanVersionCodeUpdate = -1;
    private String updateUri;
    private int maxRewardedVideoAdsPerDay = -1;
    private int admobNativeAdEffectiveProbability = 0;
    private int adfbNativeAdEffectiveProbability = 0;

    /**
     * Stored as an int flag; isShowVideoAdsOnlySw400 turns it into a boolean.
     */
    private int showVideoAdsOnlySw400 = 0;

    private String admobNativeImageOnlyMainActivityExit = "";
    private String adfbNativeMainActivityExit = "";

    private String admobNativeDetail = "";
    private String admobNativeDetailImage = "";
    private String adfbNativeDetail = "";
    private String admobNativeRecordPlayActivity = "";
    private String admobNativeImageOnlyRecordPlayActivity = "";
    private String adfbNativeRecordPlayActivity = "";
    private String admobBannerMain = "";
    private String admobBannerRecordDetailActivityBottom = "";
    private String admobBannerPlay = "";
    private String admobInterstitialPlayReturn = "";
    private String adfbInterstitialPlayReturn = "";
    private int detailActivityRewardButtonClickType = 0;
    private int voeAutoGreatEnhanceOn = 0;

    private int strictModeOn = 0;

    private int admobNativeShowAdProbability = 0;
    private int adfbNativeShowAdProbability = 0;
    /**
     * Like every field above, this initial value is overwritten by loadValues in the constructor.
     * Defaults come from res/xml/remote_config_defaults.xml, not these initializers.
     */
    private int admobNativeLoopLoadCentralTimeRadius = 6;
    private int adfbNativeLoopLoadCentralTimeRadius = 3;
    private int adsMaxDailyClick = 0;

    /**
     * Shared Remote Config instance that every read in loadValues goes through; each read returns
     * the activated value for a key, or the XML default when none has been activated.
     */
    private FirebaseRemoteConfig config;

    /**
     * setDefaults must run before loadValues, otherwise keys with no activated remote value would
     * read as the library's static defaults (empty string, 0) instead of the XML ones.
     */
    private RemoteConfigManager() {
        config = FirebaseRemoteConfig.getInstance();
        config.setDefaults(R.xml.remote_config_defaults);
        loadValues();
    }

    /**
     * synchronized makes the null check and the construction atomic, so concurrent first callers
     * still share one instance and the constructor's setDefaults and loadValues run only once.
     */
    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * Copies the currently activated values into fields with no network work, so calling it again
     * before a new fetch is activated yields the same values.
     */
    private void loadValues() {
        // String.format appends the number to the base key, so this reads the key
        // admob_banner_main_298; changing the number points the read at a different remote key.
        admobBannerMain = config.getString(String.format(Locale.US, "admob_banner_main_%d", 298));
        admobNativeDetail = config.getString(String.format(Locale.US, "admob_native_detail_%d", 298));
        admobNativeDetailImage = config.getString(String.format(Locale.US, "admob_native_detail_image_%d", 298));
        adfbNativeDetail = config.getString(String.format(Locale.US, "adfb_native_detail_%d", 298));
        admobBannerPlay = config.getString(String.format(Locale.US, "admob_banner_play_%d", 298));
        admobInterstitialPlayReturn = config.getString(String.format(Locale.US, "admob_interstitial_play_return_%d", 298));
        adfbInterstitialPlayReturn = config.getString(String.format(Locale.US, "adfb_interstitial_play_return_%d", 298));

        androidAdsProbability = (int) config.getLong("android_70_ads_probability");
        rateAfterHours = config.getDouble("rate_after_in_hours");
        rateAfterHoursFirstClass = config.getDouble("rate_after_in_hours_first_class");
        lessThanVersionCodeUpdate = (int) config.getLong("less_than_version_code_update");
        updateUri = config.getString("update_entry_uri");

        maxRewardedVideoAdsPerDay = (int) config.getLong("max_rewarded_video_ads_every_day");
        adfbNativeAdEffectiveProbability = (int) config.getLong("adfb_native_ad_effective_probability");
        admobNativeAdEffectiveProbability = (int) config.getLong("admob_native_ad_effective_probability");

        showVideoAdsOnlySw400 = (int) config.getLong("show_video_ads_only_sw400");

        // These four keys use the suffix 241 and the next two use 296, giving names such as
        // admob_banner_record_detail_activity_bottom_241 that must match the XML defaults and the
        // remote parameters exactly.
        admobBannerRecordDetailActivityBottom = config.getString(String.format(Locale.US, "admob_banner_record_detail_activity_bottom_%d", 241));
        admobNativeRecordPlayActivity = config.getString(String.format(Locale.US, "admob_native_record_play_activity_%d", 241));
        admobNativeImageOnlyRecordPlayActivity = config.getString(String.format(Locale.US, "admob_native_image_only_record_play_activity_%d", 241));
        admobNativeImageOnlyMainActivityExit = config.getString(String.format(Locale.US, "admob_native_image_only_main_activity_exit_%d", 241));

        adfbNativeRecordPlayActivity = config.getString(String.format(Locale.US, "adfb_native_record_play_activity_%d", 296));
        adfbNativeMainActivityExit = config.getString(String.format(Locale.US, "adfb_native_main_activity_exit_%d", 296));

        detailActivityRewardButtonClickType = (int) config.getLong("detail_activity_reward_button_click_type");

        voeAutoGreatEnhanceOn = (int) config.getLong("voe_auto_great_enhance_on");
        strictModeOn = (int) config.getLong("strict_mode_on");
        admobNativeShowAdProbability = (int) config.getLong("admob_native_show_ad_probability");
        adfbNativeShowAdProbability = (int) config.getLong("adfb_native_show_ad_probability");

        admobNativeLoopLoadCentralTimeRadius = (int) config.getLong("admob_native_loop_load_central_time_radius");
        adfbNativeLoopLoadCentralTimeRadius = (int) config.getLong("adfb_native_loop_load_central_time_radius");
        adsMaxDailyClick = (int) config.getLong("ads_max_daily_click");
    }

    public String getAdfbInterstitialPlayReturn() {
        return adfbInterstitialPlayReturn;
    }

    /**
     * Clamps to 0..100 and writes the clamped value back into the field, e.g. a remote 150 returns
     * 100 and -5 returns 0; the next loadValues restores the raw remote value until this getter
     * runs again.
     */
    public int getAdfbNativeEffectiveProbability() {
        this.adfbNativeAdEffectiveProbability = adfbNativeAdEffectiveProbability < 0 ? 0 : adfbNativeAdEffectiveProbability > 100 ? 100 : adfbNativeAdEffectiveProbability;
        return adfbNativeAdEffectiveProbability;
    }

    public String getAdfbNativeDetail() {
        return adfbNativeDetail;
    }

    /**
     * Uses the same 0..100 clamp and write-back as getAdfbNativeEffectiveProbability, applied to
     * the show-ad field.
     */
    public int getAdfbNativeShowAdProbability() {
        adfbNativeShowAdProbability = adfbNativeShowAdProbability < 0 ? 0 : adfbNativeShowAdProbability > 100 ? 100 : adfbNativeShowAdProbability;
        return adfbNativeShowAdProbability;
    }

    public String getAdmobBannerMain() {
        return admobBannerMain;
    }

    public String getAdmobBannerPlay() {
        return admobBannerPlay;
    }

    public String getAdmobInterstitialPlayReturn() {
        return admobInterstitialPlayReturn;
    }

    /**
     * Clamps to 0..100 with write-back, e.g. 120 returns 100; the raw value comes back on the next
     * loadValues.
     */
    public int getAdmobNativeEffectiveProbability() {
        this.admobNativeAdEffectiveProbability = admobNativeAdEffectiveProbability < 0 ? 0 : admobNativeAdEffectiveProbability > 100 ? 100 : admobNativeAdEffectiveProbability;
        return admobNativeAdEffectiveProbability;
    }

    public String getAdmobNativeDetail() {
        return admobNativeDetail;
    }

    public String getAdmobNativeDetailImage() {
        return admobNativeDetailImage;
    }

    /**
     * Uses the same 0..100 clamp and write-back as the other probability getters, e.g. -3 returns
     * 0.
     */
    public int getAdmobNativeShowAdProbability() {
        admobNativeShowAdProbability = admobNativeShowAdProbability < 0 ? 0 : admobNativeShowAdProbability > 100 ? 100 : admobNativeShowAdProbability;
        return admobNativeShowAdProbability;
    }

    /**
     * Returned without clamping, unlike the probability getters, so a negative remote value passes
     * through unchanged.
     */
    public int getAdsMaxDailyClick() {
        return adsMaxDailyClick;
    }

    public int getLessThanVersionCodeUpdate() {
        return lessThanVersionCodeUpdate;
    }

    public double getRateAfterHoursFirstClass() {
        return rateAfterHoursFirstClass;
    }

    /**
     * Any nonzero stored value reads as true, e.g. 2 or -1; only 0 reads as false.
     */
    public boolean isShowVideoAdsOnlySw400() {
        return showVideoAdsOnlySw400 != 0;
    }

    public int getStrictModeOn() {
        return strictModeOn;
    }

    public String getUpdateUri() {
        return updateUri;
    }

    public int getVoeAutoGreatEnhanceOn() {
        return voeAutoGreatEnhanceOn;
    }

    /**
     * Calls loadValues first so the fields match the activated values at once, then fetches with a
     * cache expiry of 0 seconds, which asks the server for fresh values instead of reusing a
     * cached fetch. The method returns before the fetch completes.
     */
    public void refresh() {

        loadValues();

        config.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Fetched values take effect only after activateFetched; on failure the previously
                // active values and the XML defaults stay in use.
                if (task.isSuccessful()) {
                    AppLog.info("SampleAppRemoteConfig", "Fetch succeeded.");
                    config.activateFetched();
                } else {
                    AppLog.info("SampleAppRemoteConfig", "Fetch failed.");
                }

                // Runs on both outcomes, so after a failed fetch it just reloads the unchanged
                // active values; getters see fetched values only from this point on.
                loadValues();

                // AppLog.info has an empty body, so these lines produce no output. They read
                // fields straight after loadValues, so the probability fields here hold raw values
                // that may lie outside 0..100 until their getters clamp them.
                AppLog.info("SampleAppRemoteConfig", "ADMOB_BANNER_MAIN is " + admobBannerMain);
                AppLog.info("SampleAppRemoteConfig", "ADMOB_NATIVE_DETAIL is " + admobNativeDetail);
                AppLog.info("SampleAppRemoteConfig", "ADMOB_NATIVE_DETAIL_IMAGE is " + admobNativeDetailImage);
                AppLog.info("SampleAppRemoteConfig", "ADFB_NATIVE_DETAIL is " + adfbNativeDetail);
                AppLog.info("SampleAppRemoteConfig", "ADMOB_BANNER_PLAY is " + admobBannerPlay);
                AppLog.info("SampleAppRemoteConfig", "ADMOB_INTERSTITIAL_PLAY_RETURN is " + admobInterstitialPlayReturn);
                AppLog.info("SampleAppRemoteConfig", "ADFB_INTERSTITIAL_PLAY_RETURN is " + adfbInterstitialPlayReturn);
                AppLog.info("SampleAppRemoteConfig", "Admob_Banner_Record_Detail_Activity_Bottom is " + admobBannerRecordDetailActivityBottom);
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Record_Play_Activity is " + admobNativeRecordPlayActivity);
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Image_Only_Record_Play_Activity is " + admobNativeImageOnlyRecordPlayActivity);
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Image_Only_Main_Activity_Exit is " + admobNativeImageOnlyMainActivityExit);

                AppLog.info("SampleAppRemoteConfig", "Show_Video_Ads_Only_sw400 is " + showVideoAdsOnlySw400);
                AppLog.info("SampleAppRemoteConfig", "Android Configration is " + androidAdsProbability);
                // Locale.US with %.4f gives a dot separator and four decimals, e.g. 1.5 prints as
                // 1.5000.
                AppLog.info("SampleAppRemoteConfig", String.format(Locale.US, "Rate After Hours is %.4f", rateAfterHours));
                AppLog.info("SampleAppRemoteConfig", String.format(Locale.US, "Rate After Hours for First Class is %.4f", rateAfterHoursFirstClass));
                AppLog.info("SampleAppRemoteConfig", "Less than version code update is " + lessThanVersionCodeUpdate);
                AppLog.info("SampleAppRemoteConfig", "Update uri is " + updateUri);
                AppLog.info("SampleAppRemoteConfig", String.format(Locale.US, "Max Rewarded Video Ads per Day is %d", maxRewardedVideoAdsPerDay));
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Ad_Effective_Probability is " + admobNativeAdEffectiveProbability);
                AppLog.info("SampleAppRemoteConfig", "Adfb_Native_Ad_Effective_Probability is " + adfbNativeAdEffectiveProbability);
                AppLog.info("SampleAppRemoteConfig", "Adfb_Native_Main_Activity_Exit is " + adfbNativeMainActivityExit);
                AppLog.info("SampleAppRemoteConfig", "Adfb_Native_Record_Play_Activity is " + adfbNativeRecordPlayActivity);
                AppLog.info("SampleAppRemoteConfig","Detail_Activity_Reward_Button_Click_Type is " + detailActivityRewardButtonClickType);
                AppLog.info("SampleAppRemoteConfig","Voe_Auto_Great_Enhance_On is " + voeAutoGreatEnhanceOn);
                AppLog.info("SampleAppRemoteConfig","Strict_Mode_On is " + strictModeOn);
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Show_Ad_Probability is " + admobNativeShowAdProbability);
                AppLog.info("SampleAppRemoteConfig", "Adfb_Native_Show_Ad_Probability is " + adfbNativeShowAdProbability);
                AppLog.info("SampleAppRemoteConfig", "Admob_Native_Loop_Load_Central_Time_Radius is " + admobNativeLoopLoadCentralTimeRadius);
                AppLog.info("SampleAppRemoteConfig", "Adfb_Native_Loop_Load_Central_Time_Radius is " + adfbNativeLoopLoadCentralTimeRadius);
                AppLog.info("SampleAppRemoteConfig", "Ads_Max_Daily_Click is " + adsMaxDailyClick);
            }
        });

    }
}
