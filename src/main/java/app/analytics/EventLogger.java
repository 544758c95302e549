package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.billing.PurchaseProduct;

/** Analytics events of the app, sent through Firebase Analytics. */
public class EventLogger {
    public static void logPurchaseStarted(Context context, PurchaseProduct product) {
        Bundle params = new Bundle();
        params.putString("product", product.name());
        FirebaseAnalytics.getInstance(context).logEvent("mtw_purchase_started", params);
    }

    public static void logPurchaseCompleted(Context context, PurchaseProduct product, boolean integrityChecked) {
        Bundle params = new Bundle();
        params.putString("product", product.name());
        params.putBoolean("integrity_checked", integrityChecked);
        FirebaseAnalytics.getInstance(context).logEvent("mtw_purchase_completed", params);
    }
}
