/*
 * Robolectric tests that drive a home MainActivity and BillingManager, then check the dialog shown
 * and what AppConfig reports about ads and practice access. Tests change static AppConfig flags,
 * and the After method puts them back so each test starts from the same settings.
 */
package app.billing;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;

import app.core.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly set up
     * activity.
     */
    private final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void restoreFlags() {
        AppConfig.SHOW_PRACTICE_PURCHASE = true;
        AppConfig.INTEGRITY_CHECK_ENABLED = false;
    }

    /**
     * Runs pending main-looper work first, so a dialog posted from a callback is already showing
     * before its message is read.
     */
    private static String shownMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds a Purchase from JSON with the given product id and purchase state; the token and the
     * empty signature are the same in every call.
     */
    private static Purchase purchase(String product, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void homeMenuPurchaseReachesBillingWhichReportsStoreUnavailable() {
        // The test expects a purchase started from the menu to end in the BILLING_UNAVAILABLE
        // message and to leave ads on and practice locked.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_remove_ads).isVisible());
        // Turning off SHOW_PRACTICE_PURCHASE and rebuilding the menu must hide the practice item,
        // while remove-ads can still be clicked.
        AppConfig.SHOW_PRACTICE_PURCHASE = false;
        home.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.getMenu().findItem(R.id.action_practice_access).isVisible());

        shadowOf(home).clickMenuItem(R.id.action_remove_ads);
        assertEquals(home.getString(R.string.purchase_error, BillingResponseCode.BILLING_UNAVAILABLE), shownMessage());
        assertTrue(AppConfig.shouldShowAds(home));
        assertFalse(AppConfig.isPracticeModeUnlocked(home));
    }

    @Test
    public void onlyThePurchasedProductTheUserChoseIsUnlocked() throws Exception {
        BillingManager billing = new BillingManager(home);
        billing.startPurchase(PurchaseProduct.PRACTICE_ACCESS);
        Purchase practice = purchase("practice_access", 0);
        // Each of these three updates must leave practice locked: a cancelled result, the chosen
        // product with state 4, and a product other than the one chosen.
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), Collections.singletonList(practice));
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase("practice_access", 4)));
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase("adfree", 0)));
        assertFalse(AppConfig.isPracticeModeUnlocked(home));

        // Only an OK result carrying the chosen product in state 0 unlocks practice and shows the
        // success dialog; ads stay on because ad-free was never bought.
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(practice));
        assertEquals(home.getString(R.string.purchase_practice_success), shownMessage());
        assertTrue(AppConfig.isPracticeModeUnlocked(home));
        assertTrue(AppConfig.shouldShowAds(home));
    }

    @Test
    public void refusedIntegrityCheckBlocksThePurchase() {
        // With the integrity check on, starting a purchase is expected to show a dialog whose
        // title and message the test checks.
        AppConfig.INTEGRITY_CHECK_ENABLED = true;
        new BillingManager(home).startPurchase(PurchaseProduct.AD_FREE);
        assertTrue(shownMessage().contains("official"));
        assertEquals("Unable to Process Purchase",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }
}
