/*
 * Shared instance over the paymentDetails preferences, built from the application context so that
 * it holds no Activity.
 */
package premium;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether ads may be shown: not once the ad-free purchase is recorded.
 */
public class PremiumChecker {
    private static PremiumChecker instance;
    private final SharedPreferences payment;

    private PremiumChecker(Context context) {
        payment = context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
    }

    public static synchronized PremiumChecker getInstance(Context context) {
        if (instance == null) instance = new PremiumChecker(context.getApplicationContext());
        return instance;
    }

    public boolean canShowAds() {
        // Ads are allowed until isAdFree is stored as true; a missing flag counts as not bought.
        return !payment.getBoolean("isAdFree", false);
    }
}
