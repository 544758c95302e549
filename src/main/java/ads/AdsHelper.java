/*
 * On construction, starts the Mobile Ads SDK with the application context, but only when
 * AppConfig.shouldShowAds allows it; canLoadAds gives screens that same answer.
 */
package ads;

import android.content.Context;

import app.core.AppConfig;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ads SDK once ads are allowed, and tells screens whether they may load ads.
 */
public class AdsHelper {

    public AdsHelper(Context context) {
        if (canLoadAds(context)) {
            MobileAds.initialize(context.getApplicationContext());
        }
    }

    public static boolean canLoadAds(Context context) {
        return AppConfig.shouldShowAds(context);
    }
}
