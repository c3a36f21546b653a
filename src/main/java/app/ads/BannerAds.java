package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BannerAds
{
	private static AdSize getAdSize(Activity activity)
	{
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		
		// Truncated width in dp, e.g. 1080 px at density 2.75 gives 392.
		int adWidth = (int) (widthPixels / density);
		
		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}
	
	private static void loadBanner(Activity activity, AdView mAdView)
	{
		// Create an ad request. Check your logcat output for the hashed device ID
		// to get test ads on a physical device, e.g.,
		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on
		// this device."
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.build();
		
		// The size is set before loadAd below, which needs it.
		mAdView.setAdSize(getAdSize(activity));
		// Start loading the ad in the background.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
			}

			@Override
			public void onAdOpened()
			{
				// Opening a banner counts as one click toward the daily click limit.
				AdsStats.recordAdClick(activity);
			}
		});
		mAdView.loadAd(adRequest);
	}
	
	public static AdView createBanner(final Activity activity, String adUnitId, ViewGroup container)
	{
		// Completion is not awaited; the banner is created and loaded straight away.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {

			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus)
			{
			}
		});
		
		// Create the banner view and attach it to the container.
		final AdView mAdView = new AdView(activity);
		mAdView.setAdUnitId(adUnitId);
		// The view joins the container before loading, so it is sized when the ad arrives.
		container.addView(mAdView);
		loadBanner(activity, mAdView);
		return mAdView;
	}
}
