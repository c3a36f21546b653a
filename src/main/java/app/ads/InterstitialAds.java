/*
 * Keeps at most one preloaded interstitial per network, Facebook Audience Network and AdMob, and
 * shows whichever is ready, preferring Facebook. Subclasses supply the log tag and unit ids, and
 * an empty id stops that network from loading. preloadAds starts loads, the ad listeners flip the
 * loading and loaded flags and stamp the load time, and showInterstitial hands out an ad only if
 * it is loaded and under an hour old. Dismissals are delivered to the AdDismissListener through a
 * Handler post, with type 1 for Facebook and 0 for AdMob.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.contacts.util.AppLog;

// Loads and shows interstitial ads from Facebook Audience Network and AdMob.
public abstract class InterstitialAds
{
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this object, and dismiss callbacks run there.
	 */
	private Handler handler = new Handler();
	private AdDismissListener listener;
	
	/**
	 * volatile so flag writes made in ad callbacks are seen by other threads that read them.
	 */
	private volatile boolean fbLoading = false;
	private volatile boolean fbLoaded = false;
	private volatile boolean admobLoading = false;
	private volatile boolean admobLoaded = false;
	
	/**
	 * -1 marks no loaded ad; otherwise this is the wall-clock time of onAdLoaded.
	 */
	private long fbLoadedAt;
	private long admobLoadedAt;
	/**
	 * The Facebook ad last shown, kept until destroyShownFbAd or the next Facebook show destroys
	 * it.
	 */
	private InterstitialAd shownFbAd;
	private InterstitialAd fbAd;
	private com.google.android.gms.ads.InterstitialAd admobAd;
	
	private boolean isFbAdFresh()
	{
		if (fbLoadedAt == -1) return false;
		long elapsed = System.currentTimeMillis() - fbLoadedAt;
		// Fresh means loaded less than 3,600,000 ms (one hour) ago; a negative elapsed time, from
		// the clock moving back, counts as stale.
		return elapsed < 1000 * 60 * 60 && elapsed >= 0;
	}
	
	private boolean isAdmobAdFresh()
	{
		if (admobLoadedAt == -1) return false;
		long elapsed = System.currentTimeMillis() - admobLoadedAt;
		return elapsed < 1000 * 60 * 60 && elapsed >= 0;
	}
	
	/**
	 * Resets all AdMob state so the next loadAdmobAd starts from scratch; the ad object is only
	 * dropped, not destroyed.
	 */
	private void destroyAdmobAd()
	{
		admobLoading = false;
		admobLoaded = false;
		admobLoadedAt = -1;
		if (admobAd != null) {
			AppLog.info("InterstitialAdsBase", "destroyAndResetAdmobAd: Clean expired ad: " + getLogTag());
			admobAd = null;
		}
	}
	
	private void destroyFbAd()
	{
		fbLoading = false;
		fbLoaded = false;
		fbLoadedAt = -1;
		if (fbAd != null) {
			AppLog.info("InterstitialAdsBase", "destroyAndResetFbAd: Clean expired or failed ad: " + getLogTag());
			// Unlike the AdMob ad, the Facebook ad is explicitly destroyed before its reference is
			// dropped.
			fbAd.destroy();
			fbAd = null;
		}
	}
	
	// Fb only
	
	private InterstitialAd getReadyFbAd()
	{
		if (fbAd != null && fbLoaded && isFbAdFresh()) return fbAd;
		return null;
	}
	
	// Admob only
	private com.google.android.gms.ads.InterstitialAd getReadyAdmobAd()
	{
		if (admobAd != null && admobLoaded && isAdmobAdFresh()) return admobAd;
		return null;
	}
	
	public abstract String getLogTag();
	public abstract String getFbUnitId();
	public abstract String getAdmobUnitId();
	
	public void setListener(AdDismissListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Returns true if an ad was shown, with Facebook winning when both are ready. The shown ad
	 * leaves its slot, so the next preloadAds creates a new one; only a Facebook show is counted
	 * by recordInterstitialShown.
	 */
	public boolean showInterstitial(Context context)
	{
		InterstitialAd fbAd = getReadyFbAd();
		com.google.android.gms.ads.InterstitialAd admobAd = getReadyAdmobAd();
		
		if (fbAd != null) {
			fbAd.show();
			// Destroys the previously shown Facebook ad before replacing it, so at most one shown
			// ad is held.
			destroyShownFbAd();
			shownFbAd = fbAd;
			this.fbAd = null;
			AdsStats.recordInterstitialShown(context);
			return true;
		}
		
		if (admobAd != null) {
			admobAd.show();
			// admobLoaded stays true, but getReadyAdmobAd now returns null, so the next
			// loadAdmobAd resets the state and reloads.
			this.admobAd = null;
			return true;
		}
		
		return false;
	}
	
	public void destroyShownFbAd()
	{
		if (shownFbAd != null) {
			shownFbAd.destroy();
			shownFbAd = null;
		}
	}
	
	public void preloadAds(Context context)
	{
		// Facebook is preloaded only until the first Facebook interstitial of the day has been
		// shown; AdMob is preloaded every time.
		int shownCount = AdsStats.getInterstitialShownCount(context);
		if (shownCount < 1) {
			loadFbAd(context);
		}
		loadAdmobAd(context);
	}
	
	/**
	 * 1 for Facebook, 0 for AdMob, -1 until a dismissal happens; dismissRunnable reads it when it
	 * runs, so a later dismissal before then overwrites it.
	 */
	private int dismissType = -1;
	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run()
		{
			if (listener != null && dismissType != -1) listener.onAdDismissed(dismissType);
		}
	};
	
	private synchronized void loadFbAd(final Context context)
	{
		if (fbLoading) {
			AppLog.verbose("main", "fbInterstitialAd isLoading: " + getLogTag());
		} else if (getReadyFbAd() != null) {
			AppLog.info("main", "fbInterstitialAd isLoaded: " + getLogTag());
		} else if (!TextUtils.isEmpty(getFbUnitId())) {
			// Clears any stale or failed previous ad before a new one is created.
			destroyFbAd();
			fbLoading = true;
			
			// Uses the application context, so the ad holds no reference to the calling activity.
			fbAd = new InterstitialAd(context.getApplicationContext(), getFbUnitId());
			fbAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad)
				{
					// Interstitial ad displayed callback
				}
				
				@Override
				public void onInterstitialDismissed(Ad ad)
				{
					dismissType = 1;
					// Removing before posting keeps at most one pending dismissal, so a burst of
					// dismissals notifies the listener once.
					handler.removeCallbacks(dismissRunnable);
					handler.post(dismissRunnable);
				}
				
				@Override
				public void onError(Ad ad, AdError adError)
				{
					AppLog.verbose("main", "Fb InterstitialAd onError " + adError.getErrorMessage());
					// Ad error callback
					destroyFbAd();
				}
				
				@Override
				public void onAdLoaded(Ad ad)
				{
					// A load callback for an ad that is not the current fbAd resets the slot
					// instead of marking it loaded.
					if (ad != fbAd) {
						AppLog.info("InterstitialAdsBase", "loadFbInterstitialAd: ad != mFbInterstitialAd: " + getLogTag());
						destroyFbAd();
						return;
					}
					AppLog.info("InterstitialAdsBase", "loadFbInterstitialAd: onAdLoaded: " + getLogTag());
					fbLoading = false;
					fbLoaded = true;
					fbLoadedAt = System.currentTimeMillis();
				}
				
				@Override
				public void onAdClicked(Ad ad)
				{
					// Ad clicked callback
					AdsStats.recordAdClick(context);
				}
				
				@Override
				public void onLoggingImpression(Ad ad)
				{
					// Ad impression logged callback
				}
			});
			// If loadAd throws, the slot is reset so fbLoading does not stay true and block later
			// loads.
			try {
				fbAd.loadAd();
			} catch (Exception e) {
				e.printStackTrace();
				destroyFbAd();
			}
		}
	}
	
	private synchronized void loadAdmobAd(final Context context)
	{
		if (admobLoading) {
			AppLog.verbose("main", "AdmobInterstitialAd isLoading: " + getLogTag());
		} else if (getReadyAdmobAd() != null) {
			AppLog.info("main", "AdmobInterstitialAd isLoaded: " + getLogTag());
		} else if (!TextUtils.isEmpty(getAdmobUnitId())) {
			destroyAdmobAd();
			admobLoading = true;
			
			admobAd = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
			admobAd.setAdUnitId(getAdmobUnitId());
			admobAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded()
				{
					AppLog.info("InterstitialAdsBase", "Admob InterstitialAd onAdLoaded");
					admobLoadedAt = System.currentTimeMillis();
					admobLoaded = true;
					admobLoading = false;
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					AppLog.verbose("InterstitialAdsBase", "Admob InterstitialAd onError: " + errorCode);
					destroyAdmobAd();
				}
				
				@Override
				public void onAdOpened()
				{
					// Code to be executed when the ad is displayed.
				}
				
				@Override
				public void onAdClicked()
				{
					AdsStats.recordAdClick(context);
				}
				
				@Override
				public void onAdLeftApplication()
				{
					// Code to be executed when the user has left the app.
					AppLog.info("InterstitialAdsBase", "Admob InterstitialAd onAdLeftApplication");
				}
				
				@Override
				public void onAdClosed()
				{
					// Code to be executed when the interstitial ad is closed.
					dismissType = 0;
					handler.removeCallbacks(dismissRunnable);
					handler.post(dismissRunnable);
				}
			});
			// Create ad request.
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("F46EE2D796140D019EBA34BFC2F14633")
				.build();
			
			// Begin loading your interstitial.
			try {
				admobAd.loadAd(adRequest);
			} catch (Exception e) {
				e.printStackTrace();
				destroyAdmobAd();
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
				destroyAdmobAd();
			}
		}
	}
}
