/*
 * Opens the subscription page from the drawer, waits for three products to load and reads each
 * row's title and price. It then taps the first row and checks that no purchase becomes active.
 * Finally it hands the manager a purchase carrying a made-up signature and checks that
 * verification refuses it and processing leaves nothing active.
 */
package com.zalvatro.omnigif.free;

import static com.zalvatro.omnigif.free.SettingsJobTest.idle;
import static com.zalvatro.omnigif.free.SettingsJobTest.shownFragment;
import static com.zalvatro.omnigif.free.SettingsJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.navigation.ActivityKt;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.dalvenor.huangwei.gifviewerfree.R;
import com.zalvatro.omnigif.free.view.SubscriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import billing.SubscriptionManager;

/** The subscription screen on the billing stand-in, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

    @Test
    public void listsTheSubscriptionsAndAPurchaseEndsUnpaid() throws Exception {
        try (ActivityController<NaviActivityFree> controller = Robolectric.buildActivity(NaviActivityFree.class).setup()) {
            idle();
            NaviActivityFree activity = controller.get();
            activity.getNavView().getMenu().performIdentifierAction(R.id.nav_subscription, 0);
            idle();
            assertEquals(R.id.nav_subscription_page, ActivityKt.findNavController(activity, R.id.navHostFragment).getCurrentDestination().getId());
            SubscriptionFragment fragment = (SubscriptionFragment) shownFragment(activity);
            // Loading counts as done when its value is anything but TRUE, null included, and the
            // product list must already hold three entries.
            waitFor(() -> fragment.getViewModel().getSkuDetails().size() == 3 && !Boolean.TRUE.equals(fragment.getViewModel().getLoading().getValue()));

            RecyclerView list = fragment.requireView().findViewById(R.id.skuList);
            // A RecyclerView creates its row views only during layout, so it is measured and laid
            // out by hand before getChildAt can return rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.sku_title)).getText() + " " + ((TextView) row.findViewById(R.id.sku_price)).getText());
            }
            // The third row takes its title from a string resource and shows the price text $$$$$.
            assertEquals(List.of(
                    "Premium features, renewed every 3 months $1.99",
                    "Premium features, renewed every year $5.99",
                    fragment.getString(R.string.promotion_pro_app) + " $$$$$"), rows);

            // Tap the quarterly subscription: the stand-in's flow ends without a purchase.
            list.getChildAt(0).performClick();
            idle();
            // The manager is fetched through its holder to read the purchase state after the tap.
            SubscriptionManager manager = SubscriptionManager.InstanceHolder.getInstance(activity);
            assertFalse(manager.hasActivePurchases());
            assertFalse(fragment.getViewModel().hasPurchases());

            // A purchase Play never signed is refused: there is no key that would accept it.
            Purchase forged = new Purchase("{\"productId\":\"omnigif_premium_yearly\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "c2lnbmF0dXJl");
            assertFalse(manager.verifyPurchase(forged));
            // Processing is expected to leave nothing active, in line with the refused
            // verification above.
            manager.processPurchases(List.of(forged));
            assertFalse(manager.hasActivePurchases());
        }
    }
}
