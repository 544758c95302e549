/*
 * Keeps one shared manager that holds the current Activity and at most one loaded interstitial ad.
 * initialize or resume must store an Activity first, since preload and show both refuse to work
 * without one. preload asks the Google Mobile Ads SDK for an ad only after consent was given, and
 * keeps the ad on success. show uses that stored ad once and passes its full-screen events on to
 * the caller's InterstitialCallback. release drops both the Activity and any stored ad.
 */
package interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import callback.InterstitialCallback;
import consent.AdConsent;

/**
 * Loads one interstitial ad at a time and shows it on the current game screen.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance;

    private Activity activity;
    private InterstitialAd interstitialAd;

    /**
     * Creates the shared instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) instance = new InterstitialAdManager();
        return instance;
    }

    public void initialize(Activity activity) {
        this.activity = activity;
    }

    /**
     * Does the same as initialize, so later preload and show calls use the newest Activity.
     */
    public void resume(Activity activity) {
        this.activity = activity;
    }

    /** Nothing loads until the player allowed ads (AdConsent). */
    public void preload(String adUnitId, InterstitialCallback callback) {
        if (activity == null || !AdConsent.hasConsent()) {
            callback.onAdFailedToLoad("no consent");
            return;
        }
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                // A failed load also discards any earlier ad, so show reports no ad until a new
                // preload succeeds.
                interstitialAd = null;
                callback.onAdFailedToLoad(error.getMessage());
            }
        });
    }

    public void show(InterstitialCallback callback) {
        if (interstitialAd == null || activity == null) {
            callback.onAdFailedToShow("no ad loaded");
            return;
        }
        InterstitialAd ad = interstitialAd;
        // The field is cleared before showing, so the same ad is never shown twice and the next
        // show needs a new preload.
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdShown();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                callback.onAdFailedToShow(error.getMessage());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdClosed();
            }
        });
        ad.show(activity);
    }

    public void release() {
        activity = null;
        interstitialAd = null;
    }
}
