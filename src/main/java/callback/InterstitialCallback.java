/*
 * Callbacks for an interstitial ad's load result and, once it is shown, its display and close.
 */
package callback;

/**
 * What happens to an interstitial ad loaded or shown through InterstitialAdManager.
 */
public interface InterstitialCallback {
    void onAdLoaded();

    void onAdFailedToLoad(String error);

    void onAdFailedToShow(String reason);

    void onAdShown();

    void onAdClosed();
}
