/*
 * Base activity for game screens that runs banner and interstitial ads around the game's
 * lifecycle. onCreate sets the layout, reads the stored banner switch, gets the singleton
 * interstitial and frequency managers, and builds the banner. The game hooks and Android's
 * onPause/onResume flip gameStarted and paused and show or hide the banner. Interstitials are
 * preloaded into the shared interstitialReady flag, then shown only after AdsHelper.canLoadAds and
 * frequencyManager.canShow allow it. Each path that shows no ad still runs the caller's callback,
 * so the game always moves on. onDestroy records session time, releases the interstitial manager
 * and resets consent.
 */
package app.game;

import interstitial.InterstitialAdManager;
import callback.InterstitialCallback;
import frequency.AdFrequencyManager;
import placement.AdPlacement;
import ads.AdsHelper;
import consent.AdConsent;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.google.android.gms.ads.AdView;

import androidx.appcompat.app.AlertDialog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * MTWGameActivity: base for game activities with banner and interstitial ad management
 */
public abstract class BaseGameActivity extends BaseActivity {

    // Ad managers
    protected InterstitialAdManager interstitialManager;
    /**
     * Decides through canShow whether a placement may show now, and is told of shows, levels and
     * session time.
     */
    protected AdFrequencyManager frequencyManager;
    /**
     * Private preferences file, read once in onCreate for the gameplay banner switch.
     */
    protected SharedPreferences adPreferences;

    // State tracking
    protected long sessionStartTime;
    /**
     * True from onGameStarted until onGameEnded; onPause pauses only a started game.
     */
    protected boolean gameStarted = false;
    /**
     * Set by onGamePaused and cleared on start and resume. onResume calls onGameResumed only while
     * this is false, so a game paused by onPause stays paused until a subclass resumes it.
     */
    protected boolean paused = false;
    /**
     * Counts restarts for the life of the activity and is never reset here.
     */
    protected int restartCount = 0;
    /**
     * When false, areAdsEnabled is false, so no banner is loaded or shown.
     */
    protected boolean showGameplayBanner = true;
    /**
     * Tracks container visibility so showBanner and hideBanner act only on a real change.
     */
    protected boolean bannerVisible = false;
    /**
     * Together with interstitialLoading, keeps downloadInterstitial to one pending preload.
     */
    protected boolean interstitialReady = false;
    protected boolean interstitialLoading = false;
    /**
     * Both flags start false. They choose the banner unit in getAdUnitId, and useFirstAdUnit also
     * makes onCreate skip setupBanner.
     */
    protected boolean useFirstAdUnit = false;
    protected boolean useSecondAdUnit = false;
    // Abstract methods subclasses must implement
    protected abstract String getGameId();
    protected abstract int getLayoutResId();
    /**
     * Returns null unless a subclass overrides this or getOperationType, and preloadAdForLevel
     * then passes null to the placement factory.
     */
    protected String getPlacementId() {
        return getOperationType();
    }
    protected abstract int getGameIndex();
    /**
     * Called by onRestartRequested, either at once or after the restart interstitial.
     */
    protected abstract void restartGame();

    // Optional: subclasses can override these
    protected boolean isBannerEnabledForGame() {
        // Only onGameResumed reads this, to hide the banner when a started game resumes.
        return false; // Default: disabled
    }
    /**
     * Clearing paused lets the next onResume run onGameResumed; banner visibility is left as it
     * is.
     */
    protected void onGameStarted() {
        Log.d("GameActivity", "Method called: onGameStarted - Thread: " + Thread.currentThread().getName());
        gameStarted = true;
        paused = false;

        // DON'T show banner here
    }

    protected void onGameEnded() {
        gameStarted = false;
        // Show banner ONLY when game ends
        if (areAdsEnabled()) showBanner();
    }

    protected void onGamePaused() {
        paused = true;
        // Show banner when pausing game
        if (areAdsEnabled()) showBanner();
    }

    protected void onGameResumed() {
        paused = false;
        // interstitialManager is assigned in onCreate, which Android always runs before onResume.
        interstitialManager.resume(this);
        if(gameStarted){
            if (isBannerEnabledForGame()) hideBanner();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupBanner looks up ad_container.
        setContentView(getLayoutResId());

        sessionStartTime = System.currentTimeMillis();
        adPreferences = getSharedPreferences("game_ad_preferences", MODE_PRIVATE);
        showGameplayBanner = adPreferences.getBoolean("show_gameplay_banner", true);

        initAdManagers();
        // If useFirstAdUnit is already true here, no banner container is looked up and no banner
        // is loaded.
        if (!useFirstAdUnit) {
            setupBanner();
        }
        Log.d("MTWGameActivity", "MTWGameActivity created for game: " + getGameId());
    }

    private void initAdManagers() {
        interstitialManager = InterstitialAdManager.getInstance();
        frequencyManager = AdFrequencyManager.getInstance();
        interstitialManager.initialize(this);
        frequencyManager.attach(this);
    }

    /**
     * The first flag and the fallback both give the production unit, so the staging unit is used
     * only when useSecondAdUnit is true and useFirstAdUnit is false.
     */
    private String getAdUnitId() {
        if (useFirstAdUnit) {
            return getString(R.string.ad_unit_id_production);
        } else if (useSecondAdUnit) {
            return getString(R.string.ad_unit_id_staging);
        } else {
            // Default fallback
            return getString(R.string.ad_unit_id_production);
        }
    }

    protected void setupBanner() {
        adContainer = findViewById(R.id.ad_container);
        if (showGameplayBanner && areAdsEnabled()) loadBanner();
    }

    /**
     * Each call adds a new AdView to the container. The placement name is the game id plus
     * "-gameplay", for example "add-gameplay" for id "add".
     */
    protected void loadBanner() {
        if (adContainer == null) return;

        // Check if ads enabled
        if (!areAdsEnabled()) return;

        adContainer.setVisibility(View.VISIBLE);
        bannerVisible = true;

        adView = new AdView(this);
        adView.setAdUnitId(getAdUnitId());
        adContainer.addView(adView);
        loadBannerAd(adView, this, getGameId() + "-gameplay");

    }

    /**
     * Only hides the container; the AdView stays attached, so showBanner can show it again without
     * reloading.
     */
    protected void hideBanner() {
        if (adContainer != null && bannerVisible) {
            adContainer.setVisibility(View.GONE);
            bannerVisible = false;
        }
    }

    protected void showBanner() {
        if (areAdsEnabled() && adContainer != null && !bannerVisible) {
            adContainer.setVisibility(View.VISIBLE);
            bannerVisible = true;
        }
    }

    /**
     * Interstitial paths check only AdsHelper.canLoadAds, so turning off the gameplay banner does
     * not stop interstitials.
     */
    protected boolean areAdsEnabled() {
        return AdsHelper.canLoadAds(this) && showGameplayBanner;
    }

    /**
     * The placement comes from the factory with a null id and the game index. Each path that shows
     * no ad runs onAdFinished right away.
     */
    protected void showInterstitialAd(Runnable onAdFinished) {

        if (!AdsHelper.canLoadAds(this)) {
            Log.d("MTWGameActivity", "Ads disabled (consent/payment/testing), skipping interstitial");
            if (onAdFinished != null) onAdFinished.run();
            return;
        }

        AdPlacement placement = AdPlacement.AdPlacementFactory.createPlacement(getGameId(), null, getGameIndex());

        if (frequencyManager.canShow(placement)) {
            displayInterstitial(placement, onAdFinished);
        } else {
            Log.d("MTWGameActivity", "Interstitial skipped due to frequency control");
            if (onAdFinished != null) onAdFinished.run();
        }
    }
    /**
     * Returns early while a load is in flight or an ad is already ready. The callback settles both
     * flags when the load finishes.
     */
    protected void downloadInterstitial(String adUnitId){
        if(!AdsHelper.canLoadAds(this)) {
            Log.d("MTWGameActivity", "Ads disabled, skipping preload");
            return;
        }
        if(interstitialLoading || interstitialReady) return;
        interstitialLoading = true;
        interstitialManager.preload(adUnitId, new InterstitialCallback() {
            @Override
            public void onAdLoaded() {
                interstitialReady = true;
                interstitialLoading = false;
                Log.d("MTWGameActivity", "Interstitial ad preloaded successfully");
            }

            @Override
            public void onAdFailedToLoad(String error) {
                interstitialLoading = false;
                interstitialReady = false;
                Log.w("MTWGameActivity", "Failed to preload interstitial: " + error);
            }

            @Override
            public void onAdFailedToShow(String reason) {
                interstitialReady = false;
                Log.w("MTWGameActivity", "Failed to show preloaded interstitial: " + reason);
            }

            @Override
            public void onAdShown() {
                // Not used during preload
            }

            @Override
            public void onAdClosed() {
                interstitialReady = false;
            }
        });
    }
    /**
     * Builds a game_restart placement stamped with the current time instead of using the factory;
     * otherwise it works like showInterstitialAd.
     */
    protected void showRestartAd(Runnable onAdClosed) {
        if (!AdsHelper.canLoadAds(this)) {
            Log.d("MTWGameActivity", "Ads disabled (consent/payment/testing), skipping interstitial");
            if (onAdClosed != null) onAdClosed.run();
            return;
        }

        AdPlacement placement = new AdPlacement(
                "game_restart",
                getGameId(),
                System.currentTimeMillis()
        );

        if (frequencyManager.canShow(placement)) displayInterstitial(placement, onAdClosed);
        else{
            Log.d("MTWGameActivity", "Game restart interstitial skipped due to frequency control");
            if(onAdClosed !=null) onAdClosed.run();
        }
    }

    /**
     * Shows only an ad preloaded earlier; if none is ready the callback runs at once. onAdShown
     * records the show against this placement, and closing or a failed load or show runs the
     * callback.
     */
    private void displayInterstitial(AdPlacement placement, Runnable onAdClosed) {
        if (interstitialReady) {
            interstitialManager.show(new InterstitialCallback() {
                @Override
                public void onAdLoaded() {
                    // Already loaded
                }

                @Override
                public void onAdFailedToLoad(String error) {
                    Log.w("MTWGameActivity", "Interstitial failed to load: " + error);
                    if (onAdClosed != null) onAdClosed.run();
                }

                @Override
                public void onAdFailedToShow(String reason) {
                    Log.w("MTWGameActivity", "Interstitial failed to show: " + reason);
                    interstitialReady = false;
                    if (onAdClosed != null) onAdClosed.run();
                }

                @Override
                public void onAdShown() {
                    Log.d("MTWGameActivity", "Interstitial ad shown for placement: " + placement.getId());
                    frequencyManager.recordShown(placement);
                }

                @Override
                public void onAdClosed() {
                    Log.d("MTWGameActivity", "Interstitial ad closed");
                    interstitialReady = false;
                    if (onAdClosed != null) onAdClosed.run();
                }
            });
        } else {
            Log.d("MTWGameActivity", "No interstitial ready, proceeding without ad");
            if (onAdClosed != null) onAdClosed.run();
        }
    }

    /**
     * Level progress is reported to the frequency manager under the game id.
     */
    protected void onLevelStarted(int levelNumber) {
        Log.d("FillBothBlanks", "Method called: onLevelStarted - Thread: " + Thread.currentThread().getName());
        frequencyManager.recordLevelStarted(getGameId(), levelNumber);
        Log.d("MTWGameActivity", "Level started: " + levelNumber + " in game: " + getGameId());
    }

    protected void onLevelCompleted(int levelNumber) {
        frequencyManager.recordLevelCompleted(getGameId(), levelNumber);
        Log.d("MTWGameActivity", "Level completed: " + levelNumber + " in game: " + getGameId());
    }

    /**
     * First request: the count becomes 1, a result-page ad is preloaded and the game restarts at
     * once. From the second request on, the restart waits for showRestartAd, which can use that
     * preloaded ad.
     */
    protected void onRestartRequested() {
        restartCount++;

        if (restartCount >= 2) {
            showRestartAd(() -> restartGame());
        } else {
            preloadAdForResult();
            restartGame();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: continue runs the callback, exit
     * finishes the activity.
     */
    protected void showExitDialog(Runnable onAdCompleted) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.ad_dialog_title))
                .setMessage(getString(R.string.ad_dialog_message))
                .setPositiveButton(getString(R.string.ad_dialog_continue), (dialog, which) -> {
                    if (onAdCompleted != null) onAdCompleted.run();
                })
                .setNegativeButton(getString(R.string.ad_dialog_exit), (dialog, which) -> {
                    finish();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The pause screen: Resume runs the callback, Quit finishes the activity.
     */
    protected void showPauseDialog(Runnable onResume) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.game_paused_title))
                .setMessage(getString(R.string.game_paused_message))
                .setPositiveButton(getString(R.string.game_paused_resume), (dialog, which) -> {
                    if (onResume != null) onResume.run();
                })
                .setNegativeButton(getString(R.string.game_paused_quit), (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    /** Leaving the pause screen may show an interstitial first, as at the end of a level. */
    protected void runAfterPauseAd(Runnable action) {
        showInterstitialAd(action);
    }

    protected void runImmediately(Runnable action) {
        action.run();
    }

    /** The operation being played, which names the ad placement unless getPlacementId is overridden. */
    protected String getOperationType() {
        return null;
    }

    /**
     * Preloads the loading-page unit only if the level placement may show now. Because
     * interstitialReady is a single flag, whichever show call comes next uses this ad.
     */
    protected void preloadAdForLevel() {
        AdPlacement placement = AdPlacement.AdPlacementFactory.createPlacement(getGameId(), getPlacementId(), getGameIndex());

        if (frequencyManager.canShow(placement)) {
            downloadInterstitial(getString(R.string.ad_unit_id_loading_page));
        }
    }

    /**
     * Same as preloadAdForLevel, but it uses the result placement and the success-page unit.
     */
    protected void preloadAdForResult() {
        AdPlacement placement = AdPlacement.AdPlacementFactory.createResultPlacement(getGameId(), getGameIndex());

        if (frequencyManager.canShow(placement)) {
            downloadInterstitial(getString(R.string.ad_unit_id_success_page));
        }
    }

    /**
     * Session minutes use integer division, so 150000 ms gives 2.
     */
    protected String getAdStats() {
        long sessionTime = System.currentTimeMillis() - sessionStartTime;
        return String.format(
                "GameId: %s, Session: %dmin, InterstitialReady: %b, FreqStats: %s",
                getGameId(),
                sessionTime / 60000,
                interstitialReady,
                frequencyManager.getStats()
        );
    }

    /**
     * Allow ads to load based on consent choice
     */
    protected void setAdsConsent(boolean allow) {
        AdConsent.setConsent(allow);
    }

    /**
     * onGamePaused also shows the banner when ads are enabled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameStarted) {
            onGamePaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!paused) {
            onGameResumed();
        }
    }

    @Override
    protected void onDestroy() {
        // Session time is recorded before the interstitial manager is released. Consent is reset
        // to false on every destroy.
        long sessionTime = System.currentTimeMillis() - sessionStartTime;
        frequencyManager.recordSessionTime(sessionTime);
        if (interstitialManager != null) {
            interstitialManager.release();
        }
        setAdsConsent(false);

        super.onDestroy();
        // getAdStats still reads frequencyManager, which is not released here.
        Log.d("MTWGameActivity", "MTWGameActivity destroyed. Final stats: " + getAdStats());
    }
}
