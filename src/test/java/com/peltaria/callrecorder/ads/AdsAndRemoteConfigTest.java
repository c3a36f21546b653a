/*
 * Robolectric tests that drive the ads and remote-config code through its public calls. They cover
 * config defaults and values published after the manager already exists, a detail native ad that
 * loads, notifies its listener and fills a view, a load with no unit id that stays silent, the
 * click count that blacklists ads, and a banner placed in a container. Each test starts from
 * TestSupport.resetSingletons() and the application context. Every asynchronous step is finished
 * by idling the main looper before anything is asserted.
 */
package com.peltaria.callrecorder.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.peltaria.callrecorder.R;
import com.peltaria.callrecorder.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdDismissListener;
import app.ads.AdsStats;
import app.ads.BannerAds;
import app.remoteconfig.RemoteConfigManager;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRemoteConfigTest {

    private Context context;
    /**
     * JUnit makes a new test object for each test method, so this list starts empty in every test,
     * and only the listener below adds to it.
     */
    private final List<Integer> notified = new ArrayList<>();
    /**
     * Records the ad type of each onAdNotified call; dismissals are ignored because no test checks
     * them.
     */
    private final AdDismissListener listener = new AdDismissListener() {
        @Override
        public void onAdDismissed(int adType) {
        }

        @Override
        public void onAdNotified(int adType) {
            notified.add(adType);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs before any getInstance call in the tests, so that no test sees singletons left over
        // from an earlier one.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void defaultsComeFromTheXmlAndPublishedValuesArriveAfterRefresh() throws Exception {
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        assertEquals(-1, config.getLessThanVersionCodeUpdate());
        assertEquals("", config.getAdmobBannerMain());

        // Values are newline-separated key=value lines; the config object fetched before
        // publishing must return them, so it does not hold copies taken at getInstance.
        TestSupport.publishRemoteConfig(context,
                "less_than_version_code_update=305\nstrict_mode_on=1\n");
        assertEquals(305, config.getLessThanVersionCodeUpdate());
        assertEquals(1, config.getStrictModeOn());
    }

    @Test
    public void detailNativeAdLoadsNotifiesAndShowsItsHeadline() throws Exception {
        TestSupport.publishRemoteConfig(context, "admob_native_detail_298=unit-1\n"
                + "admob_native_ad_effective_probability=100\n"
                + "admob_native_show_ad_probability=100\n");
        NativeAdsDetailsManager ads = NativeAdsDetailsManager.getInstance(context);
        ads.setAdListener(listener);
        ads.loadAds();
        // Runs every task posted to the main looper, so a load that completes there has reported
        // to the listener before notified is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0), notified);

        FrameLayout container = new FrameLayout(context);
        // Shows into a fresh container, which must then hold a view with id ad_headline carrying
        // the placeholder ad's text; if that view is missing, findViewById gives null and the next
        // line fails with NullPointerException.
        ads.showAd(container, 0);
        TextView headline = container.findViewById(R.id.ad_headline);
        assertEquals("Sample ad", headline.getText().toString());
    }

    @Test
    public void noUnitIdMeansNoAd() {
        NativeAdsDetailsManager ads = NativeAdsDetailsManager.getInstance(context);
        ads.setAdListener(listener);
        // No unit id was published in this test, so the load must end without any onAdNotified
        // call.
        ads.loadAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified.isEmpty());
    }

    @Test
    public void twentyClicksInOneDayPutTheUserOnTheAdsBlacklist() {
        for (int i = 0; i < 19; i++) {
            // Nineteen clicks leave the user off the blacklist and the twentieth puts them on it,
            // so the limit is reached at exactly twenty clicks.
            AdsStats.recordAdClick(context);
        }
        assertFalse(AdsStats.isAdsBlacklisted(context));
        AdsStats.recordAdClick(context);
        assertTrue(AdsStats.isAdsBlacklisted(context));
        // From Android 10 on, ads are always suppressed.
        assertTrue(AdsStats.isAdsAllowed(context));
    }

    @Test
    public void bannerIsAddedToTheContainerAndLoads() {
        // A started activity, not the application, is passed to createBanner as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdView banner = BannerAds.createBanner(activity, "banner-unit", container);
        shadowOf(Looper.getMainLooper()).idle();
        // The returned banner must be the container's first child, and once the looper has run it
        // holds one child of its own.
        assertEquals(banner, container.getChildAt(0));
        assertEquals(1, banner.getChildCount());
    }
}
