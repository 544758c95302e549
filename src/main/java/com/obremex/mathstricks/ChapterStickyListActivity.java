/*
 * Shows one chapter's levels as a sticky-header list under a progress donut. It opens
 * WorkoutActivity for a playable level and TrainerActivity for a header's group. onCreate reads
 * the chapter id from the extras and builds the toolbar, the chart and the adapter chain. On every
 * resume, scrollToCurrentLevel moves the list to the range from AppConfig.getWorkoutLevelRange
 * and, after a three-second pause with touches blocked, may open showRateDialog. That dialog leads
 * either to showFeedbackDialog, which can open a mail app, or to showRateStoreDialog, which opens
 * the store listing. Each choice is stored through AppConfig.saveRateMeState and submitRating and
 * logged.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.core.UsageTimer;

import app.ratingprompt.ChapterRepository;
import app.rating.RatePrompt;

import app.ui.ChapterAdapter;

import app.model.ChapterItem;

import com.google.android.gms.ads.AdView;

import app.chart.PieChartHelper;

import app.chapters.ChapterListBuilder;

import app.screens.Screen;

import app.analytics.EventLogger;

import app.progress.ChapterProgressInfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONException;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Main level/chapter list
 */
public class ChapterStickyListActivity extends BaseActivity {
    private StickyListHeadersListView chapterList;
    private Toolbar toolbar;
    private PieChart progressChart;
    private TextView progressText;
    private MaterialCardView progressCard;
    /**
     * The activity itself. The delayed rating lambda uses it to reach the window and to reset
     * activityContext.
     */
    private AppCompatActivity host;
    private UsageTimer sessionTimer;
    /**
     * Stays -1 when the intent carries no extras.
     */
    private int chapterId = -1;
    /**
     * Resolved once in onCreate and passed to every submitRating call. It stays null without
     * extras.
     */
    private String chapterName;

    // Click events
    private void sendFeedbackEmail() {
        // Screen size comes from the default display's metrics, in pixels, for example
        // "1080x2340".
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String screen = width + "x" + height;
        // A device and app information block appended to the mail body, so a feedback message
        // arrives with its environment.
        String summary = "\n" +
                "----------------------------" + "\n" +
                "App Information" + "\n" +
                "----------------------------" + "\n" +
                "API Level: " + apiLevel + "\n" +
                "OS Version: Android " + osVersion + "\n" +
                "App Version: " + "2.7.4.1" + "\n" +
                "Device: " + model + "\n" +
                "Brand: " + brand + "\n" +
                "Screen: " + screen + "\n" +
                "----------------------------" + "\n";

        // ACTION_VIEW on a mailto URI opens a mail app with the recipient, subject and body filled
        // in.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("mailto:" +
                "support@feedback.example?subject=" +
                "App feedback" + "&body=" + summary + "\n");
        emailIntent.setData(data);
        // Without a mail app the user is told where to write instead.
        try {
            // Without a mail app, ActivityNotFoundException is caught and the toast gives the
            // address instead.
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activityContext, "This activity is currently not supported on your device. Kindly reach us on support@feedback.example", Toast.LENGTH_LONG).show();
        }
    }
   /**
    * The level is 1-based, as the list click passes position + 1. The list is finished, so coming
    * back from a workout builds it anew.
    */
   private void startWorkout(int level) {
       Intent startWorkoutIntent = new Intent(activityContext, WorkoutActivity.class);
       Bundle intentData = new Bundle();
       intentData.putInt(activityContext.getString(R.string.chapter_data), chapterId);
       intentData.putInt("level", level);
       startWorkoutIntent.putExtras(intentData);
       startActivity(startWorkoutIntent);
       finish();
   }

    //Create the Progress Activity donut
    private void loadProgress() {
        ChapterProgressInfo chapterProgress;
        try {
            // A JSON error is rethrown unchecked, so onCreate stops with it instead of showing a
            // chart without data.
            chapterProgress = ChapterRepository.getChapterSummary(chapterId, this);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        progressText.setText(chapterProgress.getPercent() + "%");

        PieChartHelper pieChartHelper = new PieChartHelper(activityContext);
        // The helper first takes the summary, then draws it into the chart with the center label
        // and true as its last argument.
        pieChartHelper.bindSummary(chapterProgress);

        String centerLabel = getString(chapterId) + " " + getString(R.string.chapter_pie_center_suffix);

        pieChartHelper.draw(progressChart, centerLabel, true);
    }

    private void refreshAds() {
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.chapter_sticky_toolbar);
        toolbar.setTitle(ChapterRepository.getChapterName(chapterId, activityContext));
        setSupportActionBar(toolbar);
        //Show home indicator
        ActionBar actionBar = getSupportActionBar();
        // The up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    //Logging events
    public void logLevelUp(int level) {
        try {
            // Analytics is initialized lazily on first use. Any failure is only printed.
            if (AppConfig.analytics == null) {
                AppConfig.initAnalytics(activityContext);
            }
            // The user property is the chapter name followed directly by the level, with no
            // separator.
            AppConfig.analytics.setUserProperty("mtw_level_up", ChapterRepository.getChapterName(chapterId, activityContext) + level);
            Bundle paramBundle = new Bundle();
            paramBundle.putLong("level", level);
            paramBundle.putString("character", ChapterRepository.getChapterName(chapterId, activityContext));
            AppConfig.analytics.logEvent("mtw_workout_dialog", paramBundle);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Shows a dialog offering to send feedback by e-mail
     */
    public void showFeedbackDialog(final String source, int level) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.feedback));
        builder.setMessage(getString(R.string.feedback_msg));
        // OK opens the mail draft and logs source + "Feedback". The negative button logs source +
        // "Feedback not".
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                sendFeedbackEmail();
                dialog.dismiss();

                logRatingEvent(source + "Feedback");
            }
        });
        builder.setNegativeButton(getString(R.string.no_clk_text), (dialog, id) -> {
            dialog.dismiss();
            logRatingEvent(source + "Feedback not");
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
            // Outside touches are blocked only after show. A failing show is logged and the method
            // returns.
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception exc) {
            Log.d("STICKYLIST", exc.getMessage());
        }
    }

    // show app rating dialog
    public void showRateDialog(final String source, int level) {

        // The dialog appears only if "rate_clicked" in the default preferences and
        // "dont_show_again" in the "rate_me" preferences are both false.
        SharedPreferences prefs = this.getSharedPreferences("rate_me", MODE_PRIVATE);
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        boolean dontShowAgain = prefs.getBoolean("dont_show_again", false);
        boolean ratingInitiated = appPrefs.getBoolean("rate_clicked", false);
        if (!ratingInitiated && !dontShowAgain) {
            // Resetting this shared counter also restarts the count that ArithmeticPractise
            // compares with COL_COUNT before loading an interstitial.
            AppConfig.ACTIVITY_COUNT = 0;

            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.rate_dialog, null);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(true);

            final TextView rateNowText = dialogView.findViewById(R.id.rate_now_txt);
            final View okBtn = dialogView.findViewById(R.id.rate_dialog_ok_btn);
            final View notNowBtn = dialogView.findViewById(R.id.rate_dialog_not_now_btn);

            rateNowText.setText(R.string.rate_now);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            final Window window = alertDialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams wlp = window.getAttributes();
                // The animation style is set on the window before the dialog is shown.
                wlp.windowAnimations = R.style.DialogUpAndDownAnimation;
            }

            // OK leads on to the feedback dialog and saves rate-me state 0. "Not now" leads to the
            // store dialog. Each records the choice through submitRating.
            okBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
                showFeedbackDialog(source, level);
                AppConfig.saveRateMeState(activityContext, 0);
                AppConfig.submitRating(chapterName, level, false, 0, true, activityContext);
            });
            notNowBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
                showRateStoreDialog(source, level);
                AppConfig.submitRating(chapterName, level, true, 0, true, activityContext);
            });
            try {
                // Showing is skipped once the activity is finishing or destroyed. The cancel
                // settings below are applied either way.
                if (!isFinishing() && !isDestroyed())
                    alertDialog.show();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            } catch (Exception exc) {
                Log.d("STICKYLIST", exc.getMessage());
            }
            //Align dialog to bottom
            if (window != null && !isFinishing() && !isDestroyed()) {
                // Gravity is changed after show so the dialog sits at the bottom of the screen.
                final WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
            }
        }
    }
    public void showRateStoreDialog(final String source, int level) {
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.rate_in_store, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(true);

        final TextView ratingText = dialogView.findViewById(R.id.ratingText);
        final Button rateLaterBtn = dialogView.findViewById(R.id.rate_later_btn);
        final Button rateNowBtn = dialogView.findViewById(R.id.rate_now_btn);

        String rateLater;
        // AppConfig.reminderRepeatDays from 1 to 4 picks the matching rate_it_later text. Any
        // other value, such as 0 or 7, falls back to rate_it_later2.
        switch(AppConfig.reminderRepeatDays) {
            case 1:
                rateLater = getString(R.string.rate_it_later1);
                break;
            case 2:
                rateLater = getString(R.string.rate_it_later2);
                break;
            case 3:
                rateLater = getString(R.string.rate_it_later3);
                break;
            case 4:
                rateLater = getString(R.string.rate_it_later4);
                break;
            default:
                rateLater = getString(R.string.rate_it_later2);
                break;
        }

        ratingText.setText(rateLater);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        final Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.DialogUpAndDownAnimation;
        }

        // The listeners are attached after show. They only take effect when the buttons are
        // tapped.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        rateLaterBtn.setOnClickListener(v -> {
            alertDialog.dismiss();

            // "Later" records the choice and saves rate-me state 1. "Rate now" below saves state
            // 0.
            AppConfig.submitRating(chapterName, level, true, 2, true, activityContext);
            AppConfig.saveRateMeState(activityContext, 1);
        });
        rateNowBtn.setOnClickListener(v -> {
            try {
                // Tries the store app through a market URI. If no app can handle it,
                // ActivityNotFoundException leads to the same listing in a browser.
                Uri mktMarketURI = Uri.parse("market://details?id=com.obremex.mathstricks");
                Intent intentMarket = new Intent(Intent.ACTION_VIEW, mktMarketURI);
                startActivity(intentMarket);
            } catch (ActivityNotFoundException exc) {
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.obremex.mathstricks"));
                startActivity(intentBrowser);
            }
            alertDialog.dismiss();
            AppConfig.saveRateMeState(activityContext, 0);

            // Records the TASK_LIST screen with EventLogger before the rating is submitted.
            EventLogger.logEvent(activityContext, Screen.TASK_LIST, 1);

            AppConfig.submitRating(chapterName, level, true, 1, false, activityContext);
        });
    }
    public void logRatingEvent(String event) {
        try {
            // Logs under "mtw_rating_dialog" with the chapter name and no level value.
            AppConfig.logClickEvent(activityContext, "mtw_rating_dialog", event, ChapterRepository.getChapterName(chapterId, activityContext), null);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    // Lifecycle events

    protected void setupBannerAd() {
        // The banner unit id comes from a string resource. onCreate catches any exception here, so
        // an ad failure does not stop the rest of the setup.
        if (!AppConfig.shouldShowAds(this))
            return;

        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        BaseActivity.loadBannerAd(adView, this, "TaskList");
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this list, whatever screen came before.
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_seekbars);
        host = this;
        sessionTimer = new UsageTimer(activityContext);
        progressCard = findViewById(R.id.chapter_progress_card);
        progressText = findViewById(R.id.chapter_progress_text);
        chapterList = findViewById(R.id.chapter_sticky_list_view);
        chapterList.setFitsSystemWindows(true);
        progressChart = findViewById(R.id.chapter_progress_chart);
        try {
            setupBannerAd();
        } catch (Exception exc) {
            Log.d("Admob_Exception", exc.getMessage());
        }

        Bundle extras = getIntent().getExtras();
        // Without extras chapterId stays -1 and chapterName stays null, and the later calls get
        // -1.
        if (extras != null) {
            chapterId = extras.getInt(activityContext.getString(R.string.chapter_data));
            chapterName = ChapterRepository.getChapter(chapterId, this).getName();
        }
        setupToolbar();
        loadProgress();

        // The click listener checks lock states in this list. The adapter receives a separately
        // built list from the same call.
        final ArrayList<ChapterItem> chapters = ChapterListBuilder.build(activityContext, chapterId);

        ChapterAdapter adapter = new ChapterAdapter(this, ChapterListBuilder.build(activityContext, chapterId), chapterId);
        // Rows pass through ChapterAdapter, an alpha fade-in and the sticky-header decorator. The
        // wrapper lets the decorator animate rows of the sticky list, and both animators use 500
        // ms.
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);

        StickyListHeadersAdapterDecorator stickyHeaderAdapter = new StickyListHeadersAdapterDecorator(animAdapter);
        stickyHeaderAdapter.setListViewWrapper(new StickyListHeadersListViewWrapper(chapterList));

        animAdapter.getViewAnimator().setAnimationDurationMillis(500);
        stickyHeaderAdapter.getViewAnimator().setAnimationDurationMillis(500);

        chapterList.setAdapter(stickyHeaderAdapter);
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A locked level opens only when practice mode is unlocked, otherwise a toast
                // appears. Position 0 starts level 1.
                if ((!chapters.get(position).isUnlocked() && !AppConfig.isPracticeModeUnlocked(activityContext))) {
                    try {
                        Toast.makeText(activityContext, getString(R.string.location_warning_10), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {}
                } else {
                    int levelId = position + 1;
                    startWorkout(levelId);
                }
            }
        });
        // A group header opens the trainer's topics of that group (groups are numbered from 1).
        chapterList.setOnHeaderClickListener((list, header, itemPosition, headerId, sticky) -> {
            Intent trainer = new Intent(activityContext, TrainerActivity.class);
            trainer.putExtra("chapterId", chapterId);
            trainer.putExtra("headerPos", (int) headerId + 1);
            startActivity(trainer);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // onBackPressed already opens MainActivity and finishes, so the extra finish has no
        // further effect.
        switch (item.getItemId()) {
            // Respond to the action bar's "Up/Home" button
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        sessionTimer.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The list scrolls on every resume, so returning from another screen moves it back to the
        // current level.
        super.onResume();
        refreshAds();
        scrollToCurrentLevel();
        sessionTimer.start();
    }

    /**
     * Maps the first level of the current range to a list position in steps of five: up to 4 gives
     * 0, 5–9 gives 5, 10–14 gives 10, and so on, with 30 and above giving 30.
     */
    public void scrollToCurrentLevel() {
        // tells the listView to scroll to the current level
        int [] breakPoints = {4, 9, 14, 19, 24, 29};
        int index = 0;

        int levelStart = AppConfig.getWorkoutLevelRange()[0];
        if (levelStart > breakPoints[0] && levelStart <= breakPoints[1])
            index = 5;

        if (levelStart > breakPoints[1] && levelStart <= breakPoints[2])
            index = 10;

        if (levelStart > breakPoints[2] && levelStart <= breakPoints[3])
            index = 15;

        if (levelStart > breakPoints[3] && levelStart <= breakPoints[4])
            index = 20;

        if (levelStart > breakPoints[4] && levelStart <= breakPoints[5])
            index = 25;

        if (levelStart > breakPoints[5])
            index = 30;

        // With an initialized AppConfig, a non-zero start that is a multiple of the chapter's
        // streak interval moves two rows back. For example, start 10 with interval 5 gives
        // position 8. The level-up event is logged with start + 1.
        if(AppConfig.initialized) {
            if (levelStart != 0 &&
                    levelStart % ChapterRepository.getStreakInterval(chapterId) == 0)
                index -= 2;
            logLevelUp(levelStart+1);
        }
        chapterList.setSelection(index);

        // Post after scroll to current progress
        chapterList.post( () -> {
            if(AppConfig.initialized) {
                // Block touches until the delayed rating check has run
                host.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // After 3000 ms touches are restored first, so the screen never stays blocked. The
                // prompt is then considered only when the Play Store is installed.
                new Handler().postDelayed(() -> {
                    host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    activityContext = host;
                    if(AppConfig.isPlayStoreInstalled(host.getApplicationContext())) {
                    try {
                        if (RatePrompt.shouldShowPrompt(activityContext)) {
                            RatePrompt ratePrompt = new RatePrompt(activityContext);
                            boolean shouldShow = ratePrompt.maybeShowPrompt();
                            // The dialog needs maybeShowPrompt to be true, and then either the
                            // result-screen review is off or no remind-later is set.
                            if (shouldShow && (!AppConfig.resultReviewEnabled || !ratePrompt.isRemindLater(activityContext))) {
                                // The rating source is the chapter name, " - " and the start
                                // level, for example "Name - 10".
                                String ratingName = (ChapterRepository.getChapterName(chapterId, activityContext) + " - " + levelStart);
                                showRateDialog(ratingName, levelStart);
                            }
                        }
                    } catch(Exception exc){
                        exc.printStackTrace();
                    }
                }
                }, 3000);
            }});
    }
}
