/*
 * Keeps the purchases added to it in an in-memory list and writes unlock flags to the private
 * preferences file; the list and the flags are handled separately.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/** Collects the purchases Play reports and stores what they unlock under "paymentDetails". */
public class PurchaseProcessor {
    /**
     * getPurchases returns this list itself, so callers see and can change the same list.
     */
    private final List<Purchase> purchases = new ArrayList<>();

    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /** Read by AppConfig.shouldShowAds and the screens that show ads. */
    public void unlockAdFree(Context context) {
        // apply writes in the background, so the flag is readable in memory at once but may not be
        // on disk yet.
        context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("isAdFree", true).apply();
    }

    /** Read by AppConfig.isPracticeModeUnlocked. */
    public void unlockPracticeAccess(Context context) {
        context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("accessPracticeMode", true).apply();
    }
}
