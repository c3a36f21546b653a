/*
 * Keeps per-day ad counters in the private basic_preference shared preferences and decides from
 * them whether the ads limit is reached. A day is tracked by storing the time of its first event
 * and comparing the first ten characters of that formatted timestamp with those of the current
 * one; a mismatch restarts the counter. Interstitial shows and ad clicks use separate date and
 * count keys, and clicks also log analytics milestones and can set a persistent blacklist flag
 * that isAdsAllowed reads.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.contacts.util.ContactUtils;
import app.remoteconfig.RemoteConfigManager;

import java.util.Date;
import java.util.Locale;

public class AdsStats
{
	public static void recordInterstitialShown(Context context)
	{
		// Every ad counter shares the private basic_preference file.
		SharedPreferences sp = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
		int count = 1;
		
		long last = sp.getLong("Interstitial_Shown_Date", 0);
		
		// A new day is a missing date (0) or a stored date whose first ten formatted characters
		// differ from now's; for example, a show stored yesterday gives newDay true and the count
		// restarts at 1.
		boolean newDay = last == 0 || !ContactUtils.formatCompactTimestamp(new Date(last)).substring(0, 10).equals(ContactUtils.currentTimestamp().substring(0, 10));
		
		if (newDay) {
			// The date is only written when the day rolls over, so it holds the first show of the
			// current day rather than the latest one.
			sp.edit().putLong("Interstitial_Shown_Date", System.currentTimeMillis()).apply();
		} else {
			count = sp.getInt("Interstitial_Shown_Count", 0) + 1;
		}
		
		sp.edit().putInt("Interstitial_Shown_Count", count).apply();
	}
	
	/**
	 * Returns true when the blacklist flag is set, on Android Q and newer, or when today's click
	 * count has reached the remote maximum; with no clicks today it is true only if that maximum
	 * is 0 or less. For example, max 20 with 20 clicks today gives true, and 19 gives false.
	 */
	public static boolean isAdsAllowed(Context context)
	{
		if (isAdsBlacklisted(context)) return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
		
		int maxDailyClickCount = RemoteConfigManager.getInstance().getAdsMaxDailyClick();
		SharedPreferences sp = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
		long last = sp.getLong("Total_Ads_Click_Date", 0);
		if (last == 0) return maxDailyClickCount <= 0;
		String yyyyMMdd = ContactUtils.formatCompactTimestamp(new Date(last)).substring(0, 10);
		boolean isSameDay = yyyyMMdd.equals(ContactUtils.currentTimestamp().substring(0, 10));
		if (!isSameDay) return maxDailyClickCount <= 0;
		return sp.getInt("Total_Ads_Click_Count", 0) >= maxDailyClickCount;
	}
	
	public static boolean isAdsBlacklisted(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
		return sp.getBoolean("In_Ads_Blacklist", false);
	}
	
	public static int getInterstitialShownCount(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
		
		long last = sp.getLong("Interstitial_Shown_Date", 0);
		
		// A count left from an earlier day is reported as 0 without clearing the stored value;
		// recordInterstitialShown resets it on the next show.
		if (last == 0) return 0;
		String yyyyMMdd = ContactUtils.formatCompactTimestamp(new Date(last)).substring(0, 10);
		boolean isSameDay = yyyyMMdd.equals(ContactUtils.currentTimestamp().substring(0, 10));
		if (!isSameDay) return 0;
		return sp.getInt("Interstitial_Shown_Count", 0);
	}
	
	public static void recordAdClick(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
		int count = 1;
		
		long last = sp.getLong("Total_Ads_Click_Date", 0);
		
		boolean newDay = last == 0 || !ContactUtils.formatCompactTimestamp(new Date(last)).substring(0, 10).equals(ContactUtils.currentTimestamp().substring(0, 10));
		
		if (newDay) {
			sp.edit().putLong("Total_Ads_Click_Date", System.currentTimeMillis()).apply();
		} else {
			count = sp.getInt("Total_Ads_Click_Count", 0) + 1;
		}
		
		sp.edit().putInt("Total_Ads_Click_Count", count).apply();
		
		// Milestones use equality, so each event fires at most once per day, when the count
		// reaches exactly that value.
		if (count == 100) {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			bundle.putString("language", Locale.getDefault().toString());
			analytics.logEvent("ads_daily_more_than_100", bundle);
		} else if (count == 50) {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			bundle.putString("language", Locale.getDefault().toString());
			analytics.logEvent("ads_daily_more_than_50", bundle);
		} else if (count == 20) {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			bundle.putString("language", Locale.getDefault().toString());
			analytics.logEvent("ads_daily_more_than_20_Ads_Blacklist", bundle);
			// Reaching 20 clicks in a day also sets the blacklist flag, which stays set across
			// days until setAdsBlacklisted is called with false.
			setAdsBlacklisted(context, true);
		} else if (count == 10) {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			bundle.putString("language", Locale.getDefault().toString());
			analytics.logEvent("ads_daily_more_than_10", bundle);
		} else if (count == 5) {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
			Bundle bundle = new Bundle();
			bundle.putString("language", Locale.getDefault().toString());
			analytics.logEvent("ads_daily_more_than_5", bundle);
		}
	}
	
	public static void setAdsBlacklisted(Context context, boolean blacklisted)
	{
		// commit() writes synchronously, unlike the apply() calls above, so the flag is stored
		// before this returns.
		context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE).edit().putBoolean("In_Ads_Blacklist", blacklisted).commit();
	}
}
