/*
 * Robolectric tests of the premium zone screen, reached from the main screen's premium button.
 * They check which rows the product list shows, each button's label, the toast a tap produces and
 * the BillingUtils flags, for no purchase, an owned in-app item and an active subscription.
 * Purchases are seeded with BillingClient.recordPurchaseForTest before the screen opens, and setUp
 * resets shared singletons so no state carries over from one test to the next.
 */
package com.peltaria.billingmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.peltaria.callrecorder.BasicPreferences;
import com.peltaria.callrecorder.R;
import com.peltaria.callrecorder.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumZoneTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // This reset runs before each test, so purchases seeded in one test do not leak into
        // another.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens the premium zone from the main screen's premium button. */
    private RecyclerView openPremiumZone() throws Exception {
        // Turns off the prompt tip and grants the app's permissions before launching. The test
        // then taps the premium button and follows the PremiumZoneActivity that this tap starts.
        BasicPreferences.setPromptTip(context, false);
        TestSupport.grantAppPermissions();
        Activity main = TestSupport.launch(null).get();
        main.findViewById(R.id.layout_btn_premium_pro).performClick();
        PremiumZoneActivity activity = TestSupport.follow(main, PremiumZoneActivity.class);
        RecyclerView list = activity.findViewById(R.id.sku_list);
        // Measuring and laying the list out in a 1080 by 1920 area creates the row views that
        // row() walks. Without this, the list may have no children to search.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(RecyclerView list, String title) {
        // Searches only child views that are laid out, matching the title text exactly. A missing
        // row fails the test with its title in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String button(RecyclerView list, String sku) {
        // The SKU id is passed as the title, so a product row is found by a title equal to its
        // SKU.
        return ((Button) row(list, sku).findViewById(R.id.state_button)).getText().toString();
    }

    @Test
    public void unpaidStoreListsProductsAndBuyEndsWithoutAPurchase() throws Exception {
        RecyclerView list = openPremiumZone();
        // There are three items: the "Products" header row plus the adblocker and ftp rows.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, "Products");
        assertEquals("Buy", button(list, "adblocker"));
        assertEquals("Buy", button(list, "ftp"));

        row(list, "adblocker").findViewById(R.id.state_button).performClick();
        // Idling the main looper runs the queued purchase result, so its toast exists before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());

        assertFalse(BillingUtils.isPremium(context));
        assertFalse(BillingUtils.isAdRemoved(context));
        assertFalse(BillingUtils.isProUser(context));
        assertFalse(BillingUtils.isPurchased(context));
    }

    @Test
    public void ownedAdblockerRemovesAdsWithoutPremium() throws Exception {
        // The purchase is seeded before the screen opens, so the list and BillingUtils already see
        // it as owned.
        BillingClient.recordPurchaseForTest("adblocker", BillingClient.SkuType.INAPP);
        RecyclerView list = openPremiumZone();
        assertEquals("Owned", button(list, "adblocker"));
        assertEquals("Buy", button(list, "ftp"));
        assertTrue(BillingUtils.isAdRemoved(context));
        assertFalse(BillingUtils.isPremium(context));

        row(list, "adblocker").findViewById(R.id.state_button).performClick();
        assertEquals("You have already purchased this item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlySubscriptionIsPremiumAndCoversTheAddOns() throws Exception {
        // With only a subscription seeded, adblocker also shows as Owned, and a tap on it reports
        // that the subscription includes it.
        BillingClient.recordPurchaseForTest("gold_monthly", BillingClient.SkuType.SUBS);
        RecyclerView list = openPremiumZone();
        row(list, "Subscriptions");
        assertEquals("Owned", button(list, "gold_monthly"));
        assertEquals("Owned", button(list, "adblocker"));
        assertTrue(BillingUtils.isPremium(context));
        assertTrue(BillingUtils.isPurchased(context));

        row(list, "adblocker").findViewById(R.id.state_button).performClick();
        assertEquals("Your subscription already includes this item.",
                ShadowToast.getTextOfLatestToast());
    }
}
