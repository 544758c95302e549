/*
 * Runs one practice or test session by swapping three fragments in R.id.fragment_container: the
 * menu (tag "fragment1"), the practice screen ("fragment2") and the results ("fragment3"). The
 * menu's callback opens the practice fragment with the launch extras. The practice fragment hands
 * its result bundle to onSessionResult, and the result fragment's choice comes back through
 * onResult, which goes through performAction to another activity and finishes this one. Actions
 * returned from an activity started with resultLauncher go to handleAction instead. Static
 * AppConfig counters decide in onStart whether an interstitial is loaded. Once one is loaded,
 * onResult and the Quit branch store the navigation in pendingAction, and the ad callbacks run it
 * after the ad closes or fails to show.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.core.UsageTimer;

import app.ratingprompt.AdUnitIds;
import app.ratingprompt.ChapterRepository;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.google.android.gms.ads.AdView;

import app.types.ResultAction;

import app.fragments.MenuFragment;
import app.fragments.PractiseFragment;
import app.fragments.ResultFragment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.json.JSONException;

/**
 * Hosts the {@link MenuFragment}, {@link PractiseFragment} and {@link ResultFragment}
 * and handles the actions coming from them.
 */
public class ArithmeticPractise extends BaseActivity
        implements MenuFragment.MenuListener,
        PractiseFragment.PractiseResultListener,
        ResultFragment.ResultListener,
        ResultFragment.ResultHost {
    /**
     * Set when the practice fragment is committed and reset to null if that commit throws. It is
     * not restored after the activity is recreated, so handleAction falls back to looking the
     * fragment up by tag "fragment2".
     */
    private PractiseFragment calculatorFragment;
    /**
     * Read from the "level" extra and stays 0 without extras. It is used for event logging, and
     * returnToChapterList derives the level range from level - 1.
     */
    private int level = 0;
    /**
     * Read from the extra keyed by R.string.chapter_data. It selects the chapter for logging,
     * range lookups and the chapter list this activity returns to.
     */
    private int chapterId;
    /**
     * Taken from "IS_FROM_FAVORITES". When true, leaving the session opens MainActivity's
     * favorites instead of the chapter list.
     */
    private boolean fromFavorites;
    /**
     * Set to true just before a load starts. It keeps onStart from requesting a second
     * interstitial, and while it is false onResult and Quit navigate without waiting for an ad.
     */
    private boolean adRequested = false;

    private final boolean skipAds = false;

    // Set in onCreate when ads must not be shown
    private boolean adsDisabled = false;

    /**
     * Non-null only from onAdLoaded until the ad is shown or fails to show, so onResult shows an
     * ad only when this is set.
     */
    private InterstitialAd interstitialAd;

    private RelativeLayout contentLayout;

    /**
     * The navigation that the ad callbacks run after the interstitial closes. The default NA makes
     * performAction return to the chapter list without logging.
     */
    private ResultAction pendingAction = ResultAction.NA;

    /**
     * Started in onResume and stopped in onPause, so only time in the foreground is counted.
     */
    private UsageTimer sessionTimer;

    // Keep reference to extras for passing to next instance
    private Bundle launchExtras;
    /**
     * Registered in onCreate and handed out by getResultLauncher. Whatever the started activity
     * returns is turned into a ResultAction and goes to handleAction.
     */
    private ActivityResultLauncher resultLauncher;

    // Whether the result fragment has been shown
    private boolean resultShown = false;


    /**
     * Puts a new menu fragment in place of anything in the container. The "fragment1" tag lets
     * noFragmentShown detect it after recreation.
     */
    private void showMenuFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MenuFragment menuFragment = new MenuFragment();
        transaction.replace(R.id.fragment_container, menuFragment, "fragment1");
        transaction.commit();
    }

    /**
     * Communicate the result to the next pages on the specified action
     * @param resultAction
     */
    private void performAction(ResultAction resultAction) {
        Intent menuIntent;
        // Each branch starts the next screen with FLAG_ACTIVITY_NEW_TASK, and the shared finish()
        // after the switch closes this activity.
        switch (resultAction) {
            case Home:
                menuIntent = new Intent(this, MainActivity.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Home");
                startActivity(menuIntent);
                break;
            case Ok:
                returnToChapterList(true);
                break;
            case PlayAgain:
                menuIntent = new Intent(this, ArithmeticPractise.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Play Again");
                // PlayAgain passes launchExtras unchanged, so the new instance restarts the same
                // chapter, level and mode.
                menuIntent.putExtras(launchExtras);
                startActivity(menuIntent);
                break;
            case Switch:
                menuIntent = new Intent(this, ArithmeticPractise.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Switch Task");
                // Flips "isPractise", treating a missing flag as true, so an absent flag becomes
                // false. The bundle is changed in place before it is attached.
                launchExtras.putBoolean("isPractise", !launchExtras.getBoolean("isPractise", true));
                menuIntent.putExtras(launchExtras);
                startActivity(menuIntent);
                break;
            case EndTest:
                menuIntent = new Intent(this, WorkoutActivity.class);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logWorkoutEvent("Next Task");
                // Moves the next screen one level on: with "level" 3, WorkoutActivity receives 4.
                launchExtras.putInt("level", launchExtras.getInt("level") + 1);
                menuIntent.putExtras(launchExtras);
                startActivity(menuIntent);
                break;
            case NA:
                // NA returns without logging "Ok", then falls into the empty default.
                returnToChapterList(false);
            default:
        }
        // Runs for every action, including NA and any value with no case.
        finish();
    }

    /**
     * Opens either MainActivity showing favorites or the chapter list for chapterId. Only when
     * logEvent is true does it log "Ok" and update AppConfig.LEVELRANGE, which applies only on the
     * chapter-list path.
     */
    private void returnToChapterList(boolean logEvent) {
        if (logEvent)
            logWorkoutEvent("Ok");
        if( fromFavorites) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("SHOW_FAVORITES", true);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
        else {
            Intent stickyList = new Intent(this, ChapterStickyListActivity.class);
            Bundle intentData = new Bundle();
            intentData.putInt(activityContext.getString(R.string.chapter_data), chapterId);
            stickyList.putExtras(intentData);
            if(logEvent) {
                if(AppConfig.initialized) {
                    try {
                        // The range is looked up for the level before the current one: level 5
                        // gives the range of level 4. Without an initialized AppConfig, LEVELRANGE
                        // becomes just that number as text, "4".
                        int newLevel = level - 1;
                        AppConfig.LEVELRANGE = ChapterRepository.getLevelRange(chapterId, newLevel, activityContext);
                    } catch (JSONException e) {
                        // On a JSON error LEVELRANGE keeps its previous value and the navigation
                        // still happens.
                        e.printStackTrace();
                    }
                } else
                    AppConfig.LEVELRANGE = ""+ (level - 1);
            }
            startActivity(stickyList);
        }
    }

    /**
     * With premium active or ads disabled, nothing is requested and adRequested stays false, so
     * later actions navigate at once.
     */
    private void loadInterstitialIfNeeded() {
        if(AppConfig.premiumActive || adsDisabled) {
            return;
        }
        // Set before the asynchronous load, so onStart does not request again even if loading
        // later fails.
        adRequested = true;
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous. interstitialAd stays null until onAdLoaded, so an action taken
        // before then navigates straight away.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("ArithmeticPractise", "onAdLoaded");
                        // The callbacks are attached at load time but read pendingAction only when
                        // they fire, so they run whatever action triggered the display.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference once shown means a loaded ad is
                                        // displayed at most once.
                                        interstitialAd = null;
                                        Log.d("ArithmeticPractise", "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d("ArithmeticPractise", "The ad failed to show.");
                                        // The navigation deferred for the ad runs without it.
                                        interstitialAd = null;
                                        performAction(pendingAction);
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        Log.d("ArithmeticPractise", "The ad was dismissed.");
                                        // After the ad is closed, the deferred navigation runs and
                                        // finishes this activity.
                                        performAction(pendingAction);
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.i("ArithmeticPractise", adError.getMessage());
                        // No retry follows. adRequested stays true, so this instance does not
                        // request again.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        sessionTimer.stop();
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAds();
        sessionTimer.start();
    }

    private void refreshAds() {
    }

    private void showBannerAd() {
        // Without ads the container keeps its layout visibility and no AdView is created.
        if (AppConfig.premiumActive || adsDisabled)
            return;

        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);

        adView = new AdView(this);
        adView.setAdUnitId(AdUnitIds.getAdUnitId(this, AdUnitIds.AdUnitType.PRACTICE_FOOTER));
        // Clearing the container first leaves exactly one AdView in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        BaseActivity.loadBannerAd(adView, this, "ArithmeticPractise");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ACTIVITY_COUNT rises in each onCreate and is reset to 0 in onResult, handleAction and
        // showRateDialog. An interstitial is only requested once COL_COUNT has been reached.
        if(AppConfig.ACTIVITY_COUNT >= AppConfig.COL_COUNT && !adRequested){
            loadInterstitialIfNeeded();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Manages transaction of {@link MenuFragment} and {@link ResultFragment}
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        // Computed before showBannerAd and before onStart, both of which read it through their ad
        // checks.
        adsDisabled = !AppConfig.shouldShowAds(this);
        showBannerAd();

        // Created here because onResume starts it right after onCreate.
        sessionTimer = new UsageTimer(activityContext);
        // Counted before onStart, which compares it with COL_COUNT.
        AppConfig.ACTIVITY_COUNT++;

        launchExtras = getIntent().getExtras();
        // Without extras, level and chapterId stay 0, fromFavorites stays false and launchExtras
        // is null.
        if (launchExtras != null) {
            level = launchExtras.getInt("level");
            chapterId = launchExtras.getInt(activityContext.getString(R.string.chapter_data));
            fromFavorites = getIntent().getBooleanExtra("IS_FROM_FAVORITES", false);
        }

        contentLayout = findViewById(R.id.content_layout);

        // After recreation the fragment manager restores whichever screen was showing. The menu is
        // added only on a fresh start, so a restored screen is not replaced.
        if (noFragmentShown()) {

            showMenuFragment();
        }

        // Activity result launchers must be registered before the activity is started, which is
        // why this happens in onCreate.
        resultLauncher = createResultLauncher();
    }

    /**
     * True only when none of the three tags is attached. Fragments still pending in an uncommitted
     * transaction are not counted.
     */
    public boolean noFragmentShown() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        MenuFragment menuFragment = (MenuFragment) fragmentManager.findFragmentByTag("fragment1");
        PractiseFragment practiseFragment = (PractiseFragment) fragmentManager.findFragmentByTag("fragment2");
        ResultFragment resultFragment = (ResultFragment) fragmentManager.findFragmentByTag("fragment3");

        return menuFragment == null && practiseFragment == null && resultFragment == null;
    }

    @Override
    public void showCalculatorFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The practice fragment receives the same launchExtras bundle that this activity later
        // forwards or edits.
        calculatorFragment = new PractiseFragment();
        calculatorFragment.setArguments(launchExtras);
        transaction.setCustomAnimations(R.anim.animation, R.anim.animation_close);
        transaction.replace(R.id.fragment_container, calculatorFragment, "fragment2");
        try{
            // If commit throws, for instance after the state has been saved, the field is reset to
            // null so handleAction falls back to the tag lookup.
            transaction.commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
            calculatorFragment = null;
        }
    }

    /**
     * Shows {@link ResultFragment} on completion of the practise session, with the result
     */
    @Override
    public void onSessionResult(Bundle bundle) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ResultFragment resultFragment = new ResultFragment();
        resultFragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.result_enter, R.anim.result_exit);
        transaction.replace(R.id.fragment_container, resultFragment, "fragment3");
        // The flag is set before the commit, so it stays true even when the commit throws.
        resultShown = true;
        try{
            transaction.commit();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Handles {@link ResultFragment} actions
     *
     * @param resultAction
     */
    @Override
    public void onResult(ResultAction resultAction) {
        // PlayAgain and Switch never wait for an ad. For other actions with a loaded ad, for
        // example Home: ACTIVITY_COUNT is reset to 0, pendingAction becomes Home and the ad is
        // shown, and its callback later calls performAction(Home).
        if(!resultAction.equals(ResultAction.PlayAgain) &&
                !resultAction.equals(ResultAction.Switch) && adRequested) {
            if (interstitialAd != null) {
                AppConfig.ACTIVITY_COUNT = 0;
                if (adsDisabled) {
                    interstitialAd = null;
                    return;
                }
                try {
                    // Assigned before show so that whichever callback fires reads the right
                    // action.
                    pendingAction = resultAction;
                    interstitialAd.show(this);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                return;
            }
        }
        // Reached when no interstitial is waiting, so the navigation runs immediately.
        performAction(resultAction);
    }

    public ActivityResultLauncher getResultLauncher(){
        return resultLauncher;
    }

    protected ActivityResultLauncher createResultLauncher() {
        // ResultAction.from turns the returned Intent data into an action. The lambda runs on the
        // main thread once the started activity finishes.
        return this.registerForActivityResult(new StartActivityForResult(),
                (ActivityResult result) -> handleAction(ResultAction.from(result.getData())));
    }

    /**
     * Whether the result screen has been shown
     */
    public boolean isResultShown() {
        return resultShown;
    }

    protected void handleAction(ResultAction resultAction) {
        Intent menuIntent;
        // Unlike performAction, navigating branches call finish themselves. EndTest and Resume
        // keep this activity open and act on the practice fragment.
        switch (resultAction) {
            case Home:
                menuIntent = new Intent(activityContext, MainActivity.class);
                // Home keeps the favorites view when the session started from favorites.
                if (fromFavorites)
                    menuIntent.putExtra("SHOW_FAVORITES", true);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(menuIntent);
                finish();
                break;
            case Quit:
                // With a loaded ad, pendingAction is NA. After the ad, performAction(NA) returns
                // to the chapter list without logging, the same as the path without an ad below.
                if(adRequested && interstitialAd != null) {
                    AppConfig.ACTIVITY_COUNT = 0;
                    if (adsDisabled) {
                        interstitialAd = null;
                        break;
                    }
                    try {
                        pendingAction = ResultAction.NA;
                        interstitialAd.show(this);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    break;
                }

                returnToChapterList(false);
                finish();
                break;
            case PlayAgain:
                menuIntent = new Intent(activityContext, ArithmeticPractise.class);
                menuIntent.putExtras(launchExtras);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(menuIntent);
                finish();
                break;
            case Switch:
                menuIntent = new Intent(activityContext, ArithmeticPractise.class);
                // Here a missing "isPractise" counts as false, so it becomes true. performAction
                // treats it the other way round.
                launchExtras.putBoolean("isPractise", !launchExtras.getBoolean("isPractise"));
                menuIntent.putExtras(launchExtras);
                menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(menuIntent);
                finish();
                break;
            case EndTest:
                // As for Resume, the field is lost on recreation, so the fragment is found by tag.
                if (calculatorFragment == null) {
                    calculatorFragment = (PractiseFragment) getSupportFragmentManager().findFragmentByTag("fragment2");
                }
                // Only the practice fragment is told to finish. This activity stays open and no
                // navigation happens here.
                calculatorFragment.finishSession();
                break;
            case Resume:
                // Generate the next problem
                try {
                    if (calculatorFragment != null) {
                        // Passes true to resetProblemView on the current fragment. The tag lookup
                        // below covers a fragment restored after recreation, when the field is
                        // null.
                        calculatorFragment.resetProblemView(true);
                    } else {
                        // Fragment reference is null - try to find it by tag
                        Log.w("ArithmeticPractise", "CalculatorViewFragment is null, cannot generate next problem");
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        PractiseFragment existingFragment = (PractiseFragment) fragmentManager.findFragmentByTag("fragment2");
                        if (existingFragment != null) {
                            existingFragment.resetProblemView(true);
                        } else {
                            Log.e("ArithmeticPractise", "Could not find CalculatorViewFragment to generate next problem");
                        }
                    }
                } catch (Exception exc) {
                    // Any failure is only printed and the activity stays on the current screen.
                    exc.printStackTrace();
                }
                break;
            default:
        }
    }

    public void logWorkoutEvent(String action) {
        try {
            // Logs under "mtw_workout" with the action, the chapter name and the level as text.
            // Failures are printed so that the navigation that follows still runs.
            AppConfig.logClickEvent(activityContext, "mtw_workout", action, ChapterRepository.getChapterName(chapterId, activityContext), String.valueOf(level));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens WorkoutActivity with the same extras instead of returning to the previous
        // screen, then closes this activity.
        Intent workoutIntent = new Intent(this, WorkoutActivity.class);
        workoutIntent.putExtras(launchExtras);
        startActivity(workoutIntent);
        finish();
    }

}
