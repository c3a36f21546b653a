/*
 * Loads, caches and renders native ads from Admob and Facebook for a subclass that supplies the
 * unit ids and a log tag. loadAds or loadAd starts a request for each network, gated by a
 * remote-config probability roll. Each successful load, or a call that finds a still-fresh cached
 * ad, posts showRunnable to the Handler. showRunnable picks a network to offer through the
 * AdDismissListener, preferring the one shown longest ago when both are available. The caller
 * answers with showAd, which renders that ad into a ViewGroup and moves it from the pending slot
 * to the shown slot until destroyShownAds releases it.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.contacts.core.R;

import app.contacts.util.AppLog;
import app.contacts.util.ContactUtils;
import app.remoteconfig.RemoteConfigManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches one pending native ad per network (Admob and Facebook) and tells the listener which one
 * to show. "which" is 0 for Admob and 1 for Facebook, in loadAd, onAdNotified and showAd.
 */
public abstract class NativeAdsBase {

  private static final String TAG = "NativeAdsBase";

  /**
   * Load requests use only the application context of this value, while rendering uses the parent
   * view's context.
   */
  private Context context = null;

  /**
   * A null or empty value turns off Admob loading, checked with TextUtils.isEmpty in loadAdmobAd.
   */
  public abstract String getAdmobUnitId();

  /**
   * A null or empty value turns off Facebook loading in the same way.
   */
  public abstract String getFbPlacementId();

  /**
   * Appended to log messages so instances of different subclasses can be told apart.
   */
  public abstract String getAdTag();

  /**
   * Created with the no-argument constructor, so it posts to the Looper of the thread that builds
   * this object, and showRunnable and the listener calls run on that thread.
   */
  private Handler handler = new Handler();

  /**
   * Pending slots hold a loaded ad waiting to be shown. Shown slots hold the ad currently rendered
   * until destroyShownAds releases it. showAd moves an ad from the first kind to the second.
   */
  private NativeAd fbAd = null;
  private NativeAd shownFbAd = null;
  private UnifiedNativeAd admobAd = null;
  private UnifiedNativeAd shownAdmobAd = null;

  /**
   * The flags are volatile because SDK callbacks write them. A load or show time of -1 means none
   * has been recorded, and with both show times at -1 the tie in showRunnable goes to Admob.
   */
  private volatile boolean admobLoading = false;
  private volatile boolean admobLoaded = false;
  private long admobLoadTime = -1;
  private long admobShowTime = -1;
  private volatile boolean fbLoading = false;
  private volatile boolean fbLoaded = false;
  private long fbLoadTime = -1;
  private long fbShowTime = -1;

  /**
   * While this is null, showRunnable returns at once and loaded ads stay cached.
   */
  private AdDismissListener listener = null;

  /**
   * Rolled again in setAdListener. A false flag stops showRunnable from offering that network even
   * when its ad is valid.
   */
  private boolean admobShowEnabled = true;
  private boolean fbShowEnabled = true;

  public NativeAdsBase(Context context) {
    this.context = context;
  }

  /**
   * Compares wall-clock age with the limit. For example, a load at 1,000,000 ms checked at
   * 4,000,000 gives an age of 3,000,000, which is fresh; checked at 5,000,000 it gives 4,000,000,
   * which is stale. A negative age, from the clock moving back, also counts as stale.
   */
  private boolean isFbAdFresh() {
    if (fbLoadTime == -1) {
      return false;
    }
    long lifetime = System.currentTimeMillis() - fbLoadTime;
    // ads expire one hour after loading
    return (0 <= lifetime && lifetime < 3600000L);
  }

  /**
   * An ad is offered only if it is present, flagged loaded and fresh. After showAd clears admobAd
   * this returns null even though admobLoaded is still true.
   */
  private UnifiedNativeAd getValidAdmobAd() {
    if (admobAd != null && admobLoaded && isAdmobAdFresh()) {
      return admobAd;
    }
    return null;
  }

  private NativeAd getValidFbAd() {
    if (fbAd != null && fbLoaded && isFbAdFresh()) {
      return fbAd;
    }
    return null;
  }

  /**
   * Each network loads on its own and posts showRunnable when it finishes, so the listener can be
   * notified once per network.
   */
  public void loadAds() {
    loadAdmobAd();
    loadFbAd();
  }

  /**
   * Values other than 0 and 1 are ignored.
   */
  public void loadAd(int which) {
    if (which == 0) {
      loadAdmobAd();
    } else if (which == 1) {
      loadFbAd();
    }
  }

  /**
   * The checks run in order: skip while a request is in flight, notify again if a fresh ad is
   * cached, skip when there is no unit id, then roll the remote probability before any network
   * request.
   */
  private synchronized void loadAdmobAd() {

    if (admobLoading) {
      AppLog.info(TAG, "loadAdmobNativeAd: mAdmobNativeAdLoading: " + getAdTag());
      return;
    }

    if (getValidAdmobAd() != null) {
      AppLog.info(TAG, "loadAdmobNativeAd: has loaded ads: " + getAdTag());
      // Removing the callback before posting keeps at most one showRunnable queued, so repeated
      // triggers collapse into one run.
      handler.removeCallbacks(showRunnable);
      handler.postDelayed(showRunnable, 0);
      return;
    }

    if (TextUtils.isEmpty(getAdmobUnitId())) {
      return;
    }

    if (!ContactUtils
        .rollPercentage(RemoteConfigManager.getInstance().getAdmobNativeEffectiveProbability())) {
      AppLog.info(TAG, "DO NOT load Admob Ad by missing hitProbability");
      return;
    }

    AppLog.info(TAG, "Try to load Admob Ad by passing hitProbability");

    // Resets the flags and destroys any leftover pending ad before the new request. A shown ad is
    // not touched because showAd has already moved it out of admobAd.
    destroyAdmobAd();
    admobLoading = true;

    try {
      AdLoader.Builder builder =
          new AdLoader.Builder(context.getApplicationContext(), getAdmobUnitId());

      builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
          AppLog.info(TAG, "loadAdmobNativeAd onUnifiedNativeAdLoaded: " + getAdTag());

          // The ad and its load time are set before admobLoading is cleared, and only then is
          // showRunnable posted so the listener can choose.
          admobAd = unifiedNativeAd;
          admobLoadTime = System.currentTimeMillis();

          admobLoaded = true;
          admobLoading = false;

          handler.removeCallbacks(showRunnable);
          handler.postDelayed(showRunnable, 0);
        }
      });

      // Video ads start muted.
      VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
      NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
      builder.withNativeAdOptions(adOptions);

      AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
          AdsStats.recordAdClick(context.getApplicationContext());
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          AppLog.info(TAG, "loadAdmobNativeAd onAdFailedToLoad: " + getAdTag());
          // The reset clears admobLoading, so the next loadAdmobAd can try again.
          destroyAdmobAd();
        }

        @Override
        public void onAdLoaded() {
          AppLog.info(TAG, "loadAdmobNativeAd onAdLoaded: " + getAdTag());
        }
      };

      // Builds and sends the request in one chain; a thrown exception resets the Admob state in
      // the catch below.
      builder.withAdListener(adListener).build()
          .loadAd(new AdRequest
              .Builder()
              .addTestDevice("F46EE2D796140D019EBA34BFC2F14633")
              .build());
    } catch (Exception e) {
      e.printStackTrace();
      destroyAdmobAd();
    }
  }

  /**
   * Runs the same checks in the same order as loadAdmobAd, using the Facebook placement id and
   * probability.
   */
  private void loadFbAd() {

    if (fbLoading) {
      AppLog.info(TAG, "loadFbNativeAd: mFbNativeAdLoading: " + getAdTag());
      return;
    }

    if (getValidFbAd() != null) {
      AppLog.info(TAG, "loadFbNativeAd: has loaded ads: " + getAdTag());
      handler.removeCallbacks(showRunnable);
      handler.postDelayed(showRunnable, 0);
      return;
    }

    if (TextUtils.isEmpty(getFbPlacementId())) {
      return;
    }

    if (!ContactUtils
        .rollPercentage(RemoteConfigManager.getInstance().getAdfbNativeEffectiveProbability())) {
      AppLog.info(TAG, "DO NOT load Fb Ad by missing hitProbability");
      return;
    }

    AppLog.info(TAG, "Try to load Fb Ad by passing hitProbability");

    destroyFbAd();
    fbLoading = true;

    try {
      // The new ad is stored before loading so that onAdLoaded can compare the reported ad with
      // fbAd.
      fbAd = new NativeAd(context.getApplicationContext(), getFbPlacementId());

      fbAd.setAdListener(new NativeAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          AppLog.info(TAG, "onError loadFbNativeAd: " + adError + ": " + getAdTag());
          destroyFbAd();
        }

        @Override
        public void onAdLoaded(Ad ad) {
          // A load is accepted only when it is reported for the object now held in fbAd; any other
          // resets the Facebook slot.
          if (ad != fbAd) {
            AppLog.info(TAG, "loadFbNativeAd: ad != mFbNativeAd: " + getAdTag());
            destroyFbAd();
            return;
          }
          AppLog.info(TAG, "loadFbNativeAd: onAdLoaded: " + getAdTag());

          fbLoading = false;
          fbLoaded = true;
          fbLoadTime = System.currentTimeMillis();

          handler.removeCallbacks(showRunnable);
          handler.postDelayed(showRunnable, 0);
        }

        @Override
        public void onAdClicked(Ad ad) {
          AdsStats.recordAdClick(context.getApplicationContext());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
          // Ad impression logged callback
        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
      });

      fbAd.loadAd();
    } catch (Exception e) {
      AppLog.info(TAG, "loadFbNativeAd: Exception" + e + ": " + getAdTag());

      destroyFbAd();
    }
  }

  /**
   * Both show flags are rolled again for each non-null listener. Passing null keeps the earlier
   * flags and makes showRunnable do nothing.
   */
  public void setAdListener(AdDismissListener listener) {
    this.listener = listener;
    if (listener != null) {
      admobShowEnabled = ContactUtils.rollPercentage(
          RemoteConfigManager.getInstance().getAdmobNativeShowAdProbability());
      fbShowEnabled = ContactUtils
          .rollPercentage(RemoteConfigManager.getInstance().getAdfbNativeShowAdProbability());

      AppLog.info(TAG, "setMyAdListener: getAdfb_Native_Show_Ad_Probability is "
          + RemoteConfigManager.getInstance().getAdfbNativeShowAdProbability() + " " + getAdTag());
    }
  }

  /**
   * Offers at most one network per run. If only one ad is valid, it is offered when its show flag
   * is set. If both are valid and both flags are set, the older show time wins and ties go to
   * Admob: Admob shown at 5000 and Facebook at 3000 gives Facebook. Otherwise the network whose
   * flag is set is offered.
   */
  private Runnable showRunnable = new Runnable() {
    @Override
    public void run() {

      if (listener == null) {
        return;
      }

      // A show time later than now, as after a clock change, is pulled back to now so the
      // comparison below never uses a future time.
      if (admobShowTime > System.currentTimeMillis()) {
        admobShowTime = System.currentTimeMillis();
      }
      if (fbShowTime > System.currentTimeMillis()) {
        fbShowTime = System.currentTimeMillis();
      }

      UnifiedNativeAd admob = getValidAdmobAd();
      NativeAd fb = getValidFbAd();

      if (admob == null || fb == null) {
        if (admob != null) {
          if (admobShowEnabled) {
            AppLog.info(TAG, "SHOW AD " + getAdTag()
                + ": Only Admob loaded and has chance to show.");
            listener.onAdNotified(0);
          } else {
            AppLog.info(TAG, "SHOW AD " + getAdTag()
                + ": No chance to show although Admob loaded.");
          }
        } else if (fb != null) {
          if (fbShowEnabled) {
            AppLog.info(TAG, "SHOW AD " + getAdTag()
                + ": Only Facebook loaded and has chance to show.");
            listener.onAdNotified(1);
          } else {
            AppLog.info(TAG, "SHOW AD " + getAdTag()
                + ": No chance to show although Facebook loaded.");
          }
        } else {
          AppLog.info(TAG, "SHOW AD " + getAdTag() + ": Exception no ads loaded");
        }
        return;
      }

      if (admobShowEnabled && fbShowEnabled) {
        if (admobShowTime <= fbShowTime) {
          AppLog.info(TAG, "SHOW AD " + getAdTag() + ": Admob with oldest showed time");
          listener.onAdNotified(0);
        } else {
          AppLog.info(TAG, "SHOW AD " + getAdTag() + ": Facebook with oldest showed time");
          listener.onAdNotified(1);
        }
      } else if (admobShowEnabled) {
        AppLog.info(TAG, "SHOW AD " + getAdTag() + ": Only Admob has chance to show with two ads loaded");
        listener.onAdNotified(0);
      } else if (fbShowEnabled) {
        AppLog.info(TAG, "SHOW AD " + getAdTag() + ": Only Facebook has chance to show with two ads loaded");
        listener.onAdNotified(1);
      } else {
        AppLog.info(TAG, "SHOW AD " + getAdTag() + ": No chance to show the ad");
      }
    }
  };

  /**
   * Called after onAdNotified with the same value. It renders the ad, records the show time,
   * destroys the earlier shown ads of both networks, then moves this ad to the shown slot and
   * empties the pending one, so the next load request fetches a new ad. The time and slot move
   * take place even if renderAdmobAd hid the container for a video ad.
   */
  public void showAd(ViewGroup viewGroup, int which) {
    if (which == 0) {
      UnifiedNativeAd ad = getValidAdmobAd();
      if (ad == null) {
        return;
      }

      renderAdmobAd(viewGroup, ad);
      admobShowTime = System.currentTimeMillis();
      // Runs before the assignment below, so the ad just rendered is not the one destroyed.
      destroyShownAds();
      shownAdmobAd = ad;
      admobAd = null;
    } else if (which == 1) {
      NativeAd ad = getValidFbAd();
      if (ad == null) {
        return;
      }
      renderFbAd(viewGroup, ad);
      fbShowTime = System.currentTimeMillis();
      destroyShownAds();
      shownFbAd = ad;
      fbAd = null;
    }
  }

  /**
   * Clears the container, converts the image-height dimension from pixels to dp, and hides the
   * container instead of rendering when a video ad would not fit. For example, 300 px at density
   * 2.0 is 150 dp: a video ad is hidden when the remote flag is set (150 is under 200) but shown
   * when it is not (150 is not under 120).
   */
  private static void renderAdmobAd(ViewGroup parent, UnifiedNativeAd ad) {
    if (ad == null) {
      return;
    }
    parent.removeAllViews();

    float heightDp = parent.getContext().getResources().getDimension(R.dimen.common_native_ads_image_height)
        / parent.getContext().getResources().getDisplayMetrics().density;
    boolean adContainVideo = ad.getVideoController().hasVideoContent();
    boolean showVideoAdsOnlySw400 = RemoteConfigManager.getInstance().isShowVideoAdsOnlySw400();
    if (adContainVideo) {
      if (showVideoAdsOnlySw400 && heightDp < 200) {
        //no show
        parent.setVisibility(View.GONE);
        return;
      } else if (!showVideoAdsOnlySw400 && heightDp < 120) {
        //no show
        parent.setVisibility(View.GONE);
        return;
      }
    }

    // Inflated without attaching, and added to the parent only after every asset view is filled.
    UnifiedNativeAdView view = (UnifiedNativeAdView)
        ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.common_ad_admob_unified, parent, false);

    // The asset views are registered with the UnifiedNativeAdView before setNativeAd so the SDK
    // can track them.
    view.setMediaView(view.findViewById(R.id.ad_media));
    view.setIconView(view.findViewById(R.id.ad_logo));
    view.setHeadlineView(view.findViewById(R.id.ad_headline));
    view.setAdvertiserView(view.findViewById(R.id.ad_advertiser));
    view.setStarRatingView(view.findViewById(R.id.ad_stars));
    view.setBodyView(view.findViewById(R.id.ad_body));
    view.setPriceView(view.findViewById(R.id.ad_price));
    view.setStoreView(view.findViewById(R.id.ad_store));
    view.setCallToActionView(view.findViewById(R.id.ad_call_to_action));

    ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
    ((TextView) view.getBodyView()).setText(ad.getBody());
    ((Button) view.getCallToActionView()).setText(ad.getCallToAction());

    // Each optional asset hides its view when null and shows it otherwise.
    if (ad.getIcon() == null) {
      view.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
      view.getIconView().setVisibility(View.VISIBLE);
    }

    if (ad.getStarRating() == null) {
      view.getStarRatingView().setVisibility(View.GONE);
    } else {
      ((RatingBar) view.getStarRatingView()).setRating(ad.getStarRating().floatValue());
      view.getStarRatingView().setVisibility(View.VISIBLE);
    }

    if (ad.getAdvertiser() == null) {
      view.getAdvertiserView().setVisibility(View.GONE);
    } else {
      ((TextView) view.getAdvertiserView()).setText(ad.getAdvertiser());
      view.getAdvertiserView().setVisibility(View.VISIBLE);
    }

    if (ad.getPrice() == null) {
      view.getPriceView().setVisibility(View.GONE);
    } else {
      view.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) view.getPriceView()).setText(ad.getPrice());
    }

    if (ad.getStore() == null) {
      view.getStoreView().setVisibility(View.GONE);
    } else {
      view.getStoreView().setVisibility(View.VISIBLE);
      ((TextView) view.getStoreView()).setText(ad.getStore());
    }

    // Binds the ad only after all assets are set.
    view.setNativeAd(ad);

    parent.addView(view);
  }

  /**
   * Replaces the container's content with the Facebook layout, fills in the title, body, social
   * context and sponsored label, and registers the ad for interaction.
   */
  private static void renderFbAd(final ViewGroup parent, NativeAd ad) {
    if (ad == null) {
      return;
    }

    parent.removeAllViews();

    // Detaches the ad from any view it was registered with before it is registered with the new
    // layout.
    ad.unregisterView();

    // Add the Ad view into the ad container.
    NativeAdLayout nativeAdLayout
        = (NativeAdLayout) ((LayoutInflater) parent.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.common_ad_fb_native, parent, false);

    // The layout is attached before its children are looked up and filled.
    parent.addView(nativeAdLayout);

    LinearLayout adView =
        (LinearLayout) nativeAdLayout.findViewById(R.id.ad_unit);

    // Add the AdChoices icon
    LinearLayout adChoicesContainer =
        adView.findViewById(R.id.adChoiceContainer);
    // The AdChoices view is placed first in its container after any earlier content is removed.
    AdOptionsView adOptionsView =
        new AdOptionsView(parent.getContext(), ad, nativeAdLayout);
    adChoicesContainer.removeAllViews();
    adChoicesContainer.addView(adOptionsView, 0);

    // Create native UI using the ad metadata.
    AdIconView nativeAdIcon =
        adView.findViewById(R.id.native_ad_icon);
    TextView nativeAdTitle =
        adView.findViewById(R.id.native_ad_title);

    com.facebook.ads.MediaView nativeAdMedia =
        adView.findViewById(R.id.native_ad_media);
    TextView nativeAdBody =
        adView.findViewById(R.id.native_ad_body);

    TextView nativeAdSocialContext =
        adView.findViewById(R.id.native_ad_social_context);

    TextView sponsoredLabel =
        adView.findViewById(R.id.fb_native_ad_sponsored_label);

    Button nativeAdContinue =
        adView.findViewById(R.id.native_ad_call_to_action_continue);
    Button nativeAdCancel =
        adView.findViewById(R.id.native_ad_call_to_action_cancel);
    Button nativeAdCtaOverlap =
        adView.findViewById(R.id.native_ad_call_to_action_overlap);

    nativeAdTitle.setText(ad.getAdvertiserName());
    // A null body becomes an empty string; the title and social context are set as returned.
    nativeAdBody.setText(ad.getAdBodyText() != null ? ad.getAdBodyText() : "");
    nativeAdSocialContext.setText(ad.getAdSocialContext());

    // With a call to action, the overlap button covers the continue and cancel buttons. Tapping it
    // hides it and shows them, and cancel brings it back. Without one, all three stay invisible
    // but keep their layout space.
    if (ad.hasCallToAction()) {
      nativeAdContinue.setVisibility(View.VISIBLE);
      nativeAdCancel.setVisibility(View.VISIBLE);
      nativeAdCtaOverlap.setVisibility(View.VISIBLE);
      nativeAdCtaOverlap.setText(ad.getAdCallToAction());

      nativeAdCtaOverlap.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          nativeAdCtaOverlap.setVisibility(View.GONE);
        }
      });
      nativeAdCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          nativeAdCtaOverlap.setVisibility(View.VISIBLE);
        }
      });
    } else {
      nativeAdContinue.setVisibility(View.INVISIBLE);
      nativeAdCancel.setVisibility(View.INVISIBLE);
      nativeAdCtaOverlap.setVisibility(View.INVISIBLE);
    }

    sponsoredLabel.setText(ad.getSponsoredTranslation());

    // register the call-to-action (only) as clickable view
    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(nativeAdContinue);

    ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
  }

  /**
   * Uses the same age rule as isFbAdFresh, applied to admobLoadTime.
   */
  private boolean isAdmobAdFresh() {
    if (admobLoadTime == -1) {
      return false;
    }
    long lifetime = System.currentTimeMillis() - admobLoadTime;
    // ads expire one hour after loading
    return (0 <= lifetime && lifetime < 3600000L);
  }

  /**
   * Resets all pending-slot state, including admobLoading, and destroys the pending ad if there is
   * one; the shown ad is left alone.
   */
  private void destroyAdmobAd() {
    admobLoading = false;
    admobLoaded = false;
    admobLoadTime = -1;
    if (admobAd != null) {
      AppLog.info(TAG, "destroyAndResetAdmobAd: Clean expired ad: " + getAdTag());
      admobAd.destroy();
      admobAd = null;
    }
  }

  /**
   * The Facebook counterpart of destroyAdmobAd, also used after a failed load or a load reported
   * for another ad.
   */
  private void destroyFbAd() {
    fbLoading = false;
    fbLoaded = false;
    fbLoadTime = -1;
    if (fbAd != null) {
      AppLog.info(TAG, "destroyAndResetFbAd: Clean expired or failed ad: " + getAdTag());
      fbAd.destroy();
      fbAd = null;
    }
  }

  /**
   * Releases the shown ads of both networks. showAd calls it before storing a new shown ad, and
   * callers can call it when the ad container goes away.
   */
  public void destroyShownAds() {
    if (shownAdmobAd != null) {
      shownAdmobAd.destroy();
      shownAdmobAd = null;
    }
    if (shownFbAd != null) {
      shownFbAd.destroy();
      shownFbAd = null;
    }
  }

}
