/*
 * Shows the end-of-level results screen for the fill-both-blanks game and routes the player onward
 * from it. onCreate binds the views and reads the result, category, level and game id from the
 * launching intent, finishing early if the result or category is missing. It then builds the
 * UnlockHelper and fills the header, stars, stats and buttons in that order. It shows the ad
 * fallback and, 500 ms later, confetti matched to the star count. The three buttons retry the
 * level, advance to the next one (saving progress first) or return to setup, and back press also
 * returns to setup. Infinite star pulses are kept in a list so onDestroy can cancel them.
 */
package com.obremex.mathstricks.game.activity.fillbothblanks;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;

import levels.LevelCatalog;
import model.LevelProgress;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import model.GameResult;
import progress.ProgressStore;
import unlock.UnlockHelper;

import java.util.ArrayList;
import java.util.List;

public class FillBothBlanksGameCompletionActivity extends BaseActivity {
    /** The stars' endless pulses, cancelled with the screen. */
    private final List<ObjectAnimator> starPulses = new ArrayList<>();

    private LinearLayout contentLayout;
    private TextView titleView, subtitleView, messageView;
    private TextView firstStar, secondStar, thirdStar;
    private TextView correctView, detailView, accuracyView, summaryView, streakView, timeView;
    private Button retryButton, nextButton, homeButton;
    private FrameLayout confettiContainer;
    private LinearLayout adContainer5;

    private String category;
    private int level;
    private boolean completed;
    private GameResult result;
    private UnlockHelper unlockHelper;
    private String levelName;
    private int maxLevel;
    private String gameId;

    /**
     * The extra keys written here must match the ones readIntentExtras looks up, including the
     * upper-case "GAME_RESULT".
     */
    public static void launch(Context context, String gameId, String category, int level, GameResult result, String levelName) {
        Intent intent = new Intent(context, FillBothBlanksGameCompletionActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("category", category);
        intent.putExtra("level", level);
        intent.putExtra("GAME_RESULT", result);
        intent.putExtra("level_name", levelName);
        context.startActivity(intent);
    }

    // === ANIMATIONS ===

    private void animateStars(int starCount) {
        // The thresholds are cumulative, so a count of 2 pulses the first and second stars and any
        // count above 3 behaves like 3. Each animator repeats forever and is added to starPulses
        // so onDestroy can stop it.
        if (starCount >= 1) {
            ObjectAnimator s1 = ObjectAnimator.ofFloat(firstStar, "scaleX", 1f, 1.1f, 1f);
            s1.setDuration(1000);
            s1.setRepeatCount(ObjectAnimator.INFINITE);
            s1.start();
            starPulses.add(s1);
        }
        if (starCount >= 2) {
            ObjectAnimator s2 = ObjectAnimator.ofFloat(secondStar, "scaleY", 1f, 1.1f, 1f);
            s2.setDuration(1000);
            s2.setRepeatCount(ObjectAnimator.INFINITE);
            s2.start();
            starPulses.add(s2);
        }
        if (starCount >= 3) {
            ObjectAnimator s3 = ObjectAnimator.ofFloat(thirdStar, "scaleX", 1f, 1.1f, 1f);
            s3.setDuration(1000);
            s3.setRepeatCount(ObjectAnimator.INFINITE);
            s3.start();
            starPulses.add(s3);
        }
    }

    // === HELPERS ===

    private void goToSetup() {
        Intent intent = new Intent(this, FillBothBlanksGameSetupActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing setup screen, and finish()
        // then drops this results screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Apply color coding based on performance
     */
    private void applyResultColors() {
        int green = ContextCompat.getColor(this, R.color.success_green);
        int orange = ContextCompat.getColor(this, R.color.warning_orange);
        int red = ContextCompat.getColor(this, R.color.error_red);
        // Accuracy is banded on a 0–100 scale: 92 shows green, 80 shows orange and 74.9 shows red.
        // The correct count is green whatever the accuracy.
        double accuracy = result.getAccuracy();
        if (accuracy >= 90) {
            accuracyView.setTextColor(green);
        } else if (accuracy >= 75) {
            accuracyView.setTextColor(orange);
        } else {
            accuracyView.setTextColor(red);
        }
        correctView.setTextColor(green);

        // Other text stays white
        detailView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        summaryView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        streakView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        timeView.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    /**
     * This must run after setContentView. A missing id leaves its field null, which is why the
     * confetti and ad containers are null-checked where they are used.
     */
    private void bindViews() {
        // Container
        contentLayout = findViewById(R.id.contentLayout);

        // Header views
        titleView = findViewById(R.id.titleView);
        subtitleView = findViewById(R.id.subtitleView);
        messageView = findViewById(R.id.messageView);

        // Star views
        firstStar = findViewById(R.id.firstStar);
        secondStar = findViewById(R.id.secondStar);
        thirdStar = findViewById(R.id.thirdStar);

        // Stats views
        correctView = findViewById(R.id.correctView);
        detailView = findViewById(R.id.detailView);
        accuracyView = findViewById(R.id.accuracyView);
        summaryView = findViewById(R.id.summaryView);
        streakView = findViewById(R.id.streakView);
        timeView = findViewById(R.id.timeView);

        // Effects & ads
        confettiContainer = findViewById(R.id.confettiContainer);
        adContainer5 = findViewById(R.id.adContainer5);

        // Buttons
        retryButton = findViewById(R.id.retryButton);
        nextButton = findViewById(R.id.nextButton);
        homeButton = findViewById(R.id.homeButton);
    }

    /**
     * Acts only for a completed result. Below maxLevel it stores level+1 and the category under
     * gameId, creating a fresh LevelProgress if none was saved, and then opens that level. At the
     * last level of a non-mixed category it opens mixed level 1 without saving progress. At the
     * last mixed level it does nothing.
     */
    private void goToNextLevel() {
        if (completed) {
            if (this.level < this.maxLevel) {
                ProgressStore progressManager = new ProgressStore(this);
                LevelProgress progress = progressManager.getProgress(gameId);
                if (progress == null) {
                    progress = new LevelProgress();
                }
                progress.setLevel(this.level + 1);
                progress.setCategory(this.category);
                progressManager.saveProgress(gameId, progress);

                Intent intent = new Intent(this, FillBothBlanksActivity.class);
                intent.putExtra("category", this.category);
                intent.putExtra("level", this.level + 1);
                intent.putExtra("game_id", gameId);
                startActivity(intent);
                finish();
            } else if (!this.category.equals("mixed")) {
                Intent intent = new Intent(this, FillBothBlanksActivity.class);
                intent.putExtra("category", "mixed");
                intent.putExtra("level", 1);
                intent.putExtra("game_id", gameId);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Replays the same category and level with the same extras the game screen is normally
     * launched with. Saved progress is left untouched.
     */
    private void retryLevel() {
        Intent intent = new Intent(this, FillBothBlanksActivity.class);
        intent.putExtra("category", this.category);
        intent.putExtra("level", this.level);
        intent.putExtra("game_id", gameId);
        startActivity(intent);
        finish();
    }

    private void updateButtons() {
        // Retry text changes based on success/failure
        retryButton.setText(getString(this.completed ? R.string.both_blanks_completion_retry : R.string.both_blanks_completion_try_again));

        // Next is enabled only when the level was completed, a later level exists and the helper
        // reports it unlocked. For example, completing level 4 of 10 with level 5 unlocked gives
        // an enabled "next level 5" button. Completing the last level gives the disabled
        // all-completed text. Every other case, including a completed level whose successor is
        // still locked, gets the disabled "complete first" text at half opacity.
        if (this.completed && this.level < this.maxLevel && this.unlockHelper.isUnlocked(this.category, this.level + 1)) {
            nextButton.setText(getString(R.string.both_blanks_completion_next_level, this.level + 1));
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);
        } else if (this.completed && this.level >= this.maxLevel) {
            nextButton.setText(getString(R.string.both_blanks_completion_all_completed));
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setText(getString(R.string.both_blanks_completion_complete_first));
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        }

        homeButton.setText(getString(R.string.both_blanks_completion_game_setup));
    }

    private void setupClickListeners() {
        retryButton.setOnClickListener(v -> retryLevel());
        nextButton.setOnClickListener(v -> goToNextLevel());
        homeButton.setOnClickListener(v -> goToSetup());
    }

    private void showFailedHeader() {
        titleView.setText(getString(R.string.both_blanks_completion_failed));
        subtitleView.setText(getString(R.string.both_blanks_completion_failed_subtitle));
        subtitleView.setTextColor(ContextCompat.getColor(this, R.color.warning_orange));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Populate the header with title, category info and level info
     */
    private void populateHeader() {
        if (this.completed) {
            showSuccessHeader();
        } else {
            showFailedHeader();
        }

        // The message combines the category's display name, its description and the level number.
        // The level name is appended as a suffix only when it is non-empty.
        String message = getString(R.string.both_blanks_completion_message_with_category, getCategoryName(this.category), getCategoryDescription(this.category), this.level);

        if (this.levelName != null && !this.levelName.isEmpty()) {
            message += getString(R.string.both_blanks_completion_level_name_suffix, this.levelName);
        }

        messageView.setText(message);
    }

    /**
     * All three stars are first reset to the disabled colour so that only earned stars are
     * recoloured. The palette depends on the total: 3 makes all stars gold, 2 makes the first two
     * game_success, and 1 makes the first bronze. Counts outside 1–3 leave every star disabled,
     * while any positive count still starts the pulses.
     */
    private void applyStarColors() {
        int stars = result.getStars();
        // Reset all colors
        firstStar.setTextColor(ContextCompat.getColor(this, R.color.disabled_star));
        secondStar.setTextColor(ContextCompat.getColor(this, R.color.disabled_star));
        thirdStar.setTextColor(ContextCompat.getColor(this, R.color.disabled_star));

        // Fill stars based on count
        switch (stars) {
            case 3:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.accent_gold));
                secondStar.setTextColor(ContextCompat.getColor(this, R.color.accent_gold));
                thirdStar.setTextColor(ContextCompat.getColor(this, R.color.accent_gold));
                break;
            case 2:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.game_success));
                secondStar.setTextColor(ContextCompat.getColor(this, R.color.game_success));
                break;
            case 1:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.star_bronze));
                break;
        }

        // Animate stars if earned
        if (stars > 0) {
            animateStars(stars);
        }
    }

    private void populateStats() {
        // Main performance metrics
        correctView.setText(getString(R.string.both_blanks_completion_correct, result.getCorrectCount()));
        detailView.setText(getString(R.string.both_blanks_completion_detail, result.getAnsweredCount(), result.getQuestionCount()));
        accuracyView.setText(getString(R.string.both_blanks_completion_accuracy, result.getAccuracy()));

        // Game feedback
        summaryView.setText(result.getFeedback());
        streakView.setText(String.valueOf(result.getBestStreak()));

        // Time tracking
        if (result.getQuestionCount() <= 0 || result.getTotalTimeMillis() <= 0) {
            timeView.setText(getString(R.string.both_blanks_completion_not_available));
        } else {
            // Both divisions truncate, and milliseconds are cut to whole seconds first. For
            // example, 95,000 ms over 10 questions gives 95 / 10 = 9 s, and 9,999 ms over 1
            // question gives 9 s.
            long secondsPerQuestion = (result.getTotalTimeMillis() / 1000) / result.getQuestionCount();
            timeView.setText(getString(R.string.both_blanks_completion_seconds, secondsPerQuestion));
        }

        // Apply color coding
        applyResultColors();
    }

    /**
     * A completed result is titled by its star count. A count of 0 or any value outside 1–3 falls
     * back to the generic mission-complete title.
     */
    private void showSuccessHeader() {
        int stars = result.getStars();
        switch (stars) {
            case 1:
                titleView.setText(getString(R.string.both_blanks_completion_star_1));
                break;
            case 2:
                titleView.setText(getString(R.string.both_blanks_completion_star_2));
                break;
            case 3:
                titleView.setText(getString(R.string.both_blanks_completion_star_3));
                break;
            default:
                titleView.setText(getString(R.string.both_blanks_completion_mission_complete));
                break;
        }
        subtitleView.setText(getString(R.string.both_blanks_completion_subtitle));
        subtitleView.setTextColor(ContextCompat.getColor(this, R.color.success_green));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Buttons come last because updateButtons needs the unlockHelper, so initUnlockHelper must
     * already have run. populateStats sets the texts before applyResultColors recolours them.
     */
    private void populateResults() {
        populateHeader();
        applyStarColors();
        populateStats();
        updateButtons();
    }

    /**
     * Adds a full-size KonfettiView that streams 15 particles per second for 2,000 ms. They are
     * emitted from a band 50 px above the top edge, stretching 50 px past each side. The width is
     * read at call time, so a container that has not been laid out yet narrows the band to x
     * -50…50.
     */
    private void launchBasicConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            // Basic 1-star confetti
            int bronze = ContextCompat.getColor(this, R.color.star_bronze);
            int gold = ContextCompat.getColor(this, R.color.accent_gold);

            konfettiView.build()
                    .addColors(bronze, gold)
                    .setDirection(0d, 359d)
                    .setSpeed(1f, 3f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.CIRCLE)
                    .addSizes(new Size(8, 3f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(15, 2000L);

            // The view is removed at 3,000 ms, one second after emission stops, so particles can
            // fade before the view goes.
            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3000);
        }
    }

    /**
     * Only completed results get confetti, chosen by star count. A count of 0 or any other
     * unmatched value launches none.
     */
    private void launchRewardConfetti() {
        if (this.completed) {
            int stars = result.getStars();
            switch (stars) {
                case 3:
                    launchGoldConfetti();
                    break;
                case 2:
                    launchSilverConfetti();
                    break;
                case 1:
                    launchBasicConfetti();
                    break;
            }
        }
    }

    /**
     * This is the 3-star variant: 40 particles per second for 3,000 ms with rectangles and
     * circles. The view is removed at 4,000 ms.
     */
    private void launchGoldConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            // Gold themed confetti for 3 stars
            int gold = ContextCompat.getColor(this, R.color.accent_gold);
            int green = ContextCompat.getColor(this, R.color.success_green);
            int blue = ContextCompat.getColor(this, android.R.color.holo_blue_light);
            int purple = ContextCompat.getColor(this, android.R.color.holo_purple);

            konfettiView.build()
                    .addColors(gold, green, blue, purple)
                    .setDirection(0d, 359d)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(3000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(40, 3000L);

            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 4000);
        }
    }

    /**
     * This is the 2-star variant: 25 particles per second for 2,500 ms. The view is removed at
     * 3,500 ms, again one second after emission ends.
     */
    private void launchSilverConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);

            // Silver themed confetti for 2 stars
            int silver = ContextCompat.getColor(this, R.color.game_success);
            int gold = ContextCompat.getColor(this, R.color.accent_gold);
            int blue = ContextCompat.getColor(this, android.R.color.holo_blue_light);

            konfettiView.build()
                    .addColors(silver, gold, blue)
                    .setDirection(0d, 359d)
                    .setSpeed(1f, 4f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2500L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(10, 4f))
                    .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                    .streamFor(25, 2500L);

            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3500);
        }
    }

    /**
     * removeAllViews means a new ad replaces any earlier one. A null ad or a missing container is
     * ignored, and the container is then left as it was.
     */
    public void addAdView(View adView) {
        if (adContainer5 != null && adView != null) {
            adContainer5.removeAllViews();
            adContainer5.addView(adView);
            setAdVisible(true);
        }
    }

    /**
     * Back goes to the setup screen rather than to whatever activity lies underneath this one.
     */
    @Override
    public void onBackPressed() {
        goToSetup();
    }

    // === LIFECYCLE ===

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_both_blanks_game_completion);
        bindViews();
        readIntentExtras();
        // readIntentExtras has finished a screen without its result or category.
        if (isFinishing()) return;
        // This depends on gameId, which readIntentExtras has just set.
        initUnlockHelper();
        populateResults();
        setupClickListeners();

        // Show ad fallback immediately
        showAdFallback();

        // Launch reward confetti after a short delay
        new Handler().postDelayed(this::launchRewardConfetti, 500);
    }

    // === HELPER FUNCTIONS ===

    /**
     * Get category name from LevelCatalog
     */
    private String getCategoryName(String category) {
        // The key and name arrays are parallel, so index i of the keys must line up with index i
        // of the names. With no match, the localized unknown-category string is returned.
        String[] names = LevelCatalog.getCategoryKeys();
        String[] displayNames = LevelCatalog.getCategoryNames();

        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(category)) {
                return displayNames[i];
            }
        }

        return getString(R.string.category_unknown);
    }

    /**
     * Get category description from LevelCatalog
     */
    private String getCategoryDescription(String category) {
        // This uses the same parallel-array lookup as getCategoryName, with the default
        // description string as the fallback.
        String[] names = LevelCatalog.getCategoryKeys();
        String[] descriptions = LevelCatalog.getCategoryDescriptions();

        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(category)) {
                return descriptions[i];
            }
        }

        return getString(R.string.both_blanks_completion_default_description);
    }

    /**
     * Read intent extras from the completion screen launcher.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.category = intent.getStringExtra("category");
        // A missing level extra defaults to level 1.
        this.level = intent.getIntExtra("level", 1);
        this.result = (GameResult) intent.getSerializableExtra("GAME_RESULT");
        this.levelName = intent.getStringExtra("level_name");
        this.gameId = intent.getStringExtra("game_id");

        // Returning here leaves completed and maxLevel unset, so onCreate checks isFinishing
        // before anything reads them.
        if (this.result == null || this.category == null) {
            finish();
            return;
        }

        this.completed = this.result.isCompleted();
        // maxLevel is the category's level count, which updateButtons and goToNextLevel compare
        // against.
        this.maxLevel = LevelCatalog.getLevelCount(this.category);
    }

    /**
     * Initialize unlock helper for level progression tracking.
     */
    private void initUnlockHelper() {
        this.unlockHelper = new UnlockHelper(this, gameId);
    }

    /**
     * GONE, rather than INVISIBLE, also releases the container's layout space.
     */
    public void setAdVisible(boolean visible) {
        if (adContainer5 != null) {
            adContainer5.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Infinite animators never end by themselves, so they are cancelled here to stop them
        // driving the star views after the screen is destroyed.
        for (ObjectAnimator pulse : starPulses) pulse.cancel();
        super.onDestroy();
    }
}
