/*
 * Checks MainActivity's Remove Ads menu item and purchase picker against the billing library's
 * test store. The store is cleared after each test so a purchase added by one test never reaches
 * another. removeAdsVisible builds a fresh menu and runs both menu callbacks, as the framework
 * would, before reading the item's visibility.
 */
package com.quasarel.ping.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.quasarel.ping.MainActivity;
import com.quasarel.ping.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void clearStore() {
        BillingClient.clearStoreForTest();
    }

    private static boolean removeAdsVisible(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.itemRemoveAds).isVisible();
    }

    @Test
    public void launchWithoutLicenseShowsRemoveAds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an empty store there is no license, so the item is shown.
        assertTrue(removeAdsVisible(activity));
    }

    @Test
    public void removeAdsOpensPickerAndPurchaseEndsInNetworkError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog picker = openPicker(activity);
        // The picker is titled with the purchase button text, and its list holds the single
        // lifetime_license product.
        assertEquals(activity.getString(R.string.btn_purchase), shadowOf(picker).getTitle().toString());
        SkuArrayAdapter adapter = (SkuArrayAdapter) picker.getListView().getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("lifetime_license", adapter.getItem(0).getSku());

        // Choosing the product ends in a toast that starts with the network-error message.
        shadowOf(picker).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast()
                .startsWith(activity.getString(R.string.purchase_failed_network_error_text)));

        picker = openPicker(activity);
        // The positive button of a reopened picker closes it once the looper has run.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
    }

    private static AlertDialog openPicker(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.itemRemoveAds);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    @Test
    public void purchaseWithBadSignatureLeavesAdsOn() throws Exception {
        // The stored purchase is acknowledged, but its signature does not verify, so no license is
        // granted and the item stays visible.
        BillingClient.addStorePurchaseForTest(new Purchase("{\"productId\":\"lifetime_license\","
                + "\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "c2lnbmF0dXJl"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(removeAdsVisible(activity));
    }
}
