/*
 * Shows the result of a finished memory card round and lets the player replay it, move to the next
 * level or return to setup. onCreate binds the views, reads the round's outcome from the launching
 * intent into fields, renders every section from those fields, wires the buttons and then
 * schedules confetti, and the render steps depend on both earlier steps having run.
 * configureButtons and startNextLevel walk the same progression through difficulty, range and
 * category, so the button's enabled state matches where a click leads. Star pulse animators are
 * collected in a list that onDestroy cancels, and each confetti view is removed again by a delayed
 * task.
 */
package com.obremex.mathstricks.game.activity.memory;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import model.MemoryCategory;
import level.LevelInfo;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import java.util.ArrayList;
import java.util.List;

public class MemoryGameCompletionActivity extends BaseActivity {
    /** The stars' endless pulses, cancelled with the screen. */
    private final List<ObjectAnimator> starPulses = new ArrayList<>();
    
    // UI Elements
    private LinearLayout resultContainer;
    private TextView resultIcon;
    private TextView firstStar;
    private TextView secondStar;
    private TextView thirdStar;
    private TextView resultMessage;
    private TextView levelInfoView;
    private TextView timeView;
    private TextView scoreView;
    private TextView attemptsView;
    private TextView bonusView;
    private Button retryButton;
    private Button nextLevelButton;
    private Button setupButton;
    
    // Ad Container
    private LinearLayout exitAdContainer;
    
    // Confetti container
    private FrameLayout confettiContainer;
    
    // Game Data
    private boolean gameCompleted;
    /**
     * Resolved by MemoryCategory.fromKey from the category extra, using the multiplication key
     * when that extra is missing.
     */
    private MemoryCategory gameCategory;
    /**
     * Zero-based range within the category; startNextLevel advances it only once difficulty has
     * reached 2.
     */
    private int selectedRange;
    /**
     * Indexes LevelInfo.difficultyScores in readIntentExtras, so it must be a valid index of that
     * array; the progression code treats 2 as the highest step.
     */
    private int difficulty;
    private long timeTakenMillis;
    private int totalScore;
    private int matchesFound;
    private int totalAttempts;
    private int allowedAttempts;
    /**
     * Copied unchanged into the replay and next-level intents; 1 when the extra is missing.
     */
    private int clearedLevel;
    /**
     * The colour, icon and confetti switches handle 1 to 3; 0 marks a round without stars.
     */
    private int starRating;
    
    // Calculated Stats
    private int accuracyPercent;
    /**
     * Attempt bonus from calculateBonusPercent, held between 33 and 100 and shown by bonusView.
     */
    private int scorePercent;
    
    /**
     * The order of the calls below matters: bindViews fills the view fields and readIntentExtras
     * the data fields, and refreshUi reads both, so swapping them would dereference null views or
     * render default values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_game_completion);
        
        // Initialize views
        bindViews();
        
        // Get game data from intent
        readIntentExtras();
        
        // Setup UI
        refreshUi();
        
        // Setup click listeners
        setupButtonListeners();
        
        showAdFallback();
        
        // Show confetti if completed with stars
        new Handler().postDelayed(() -> triggerConfetti(), 500);
    }
    
    /**
     * Puts the given ad view into the ad container and shows it.
     */
    public void addAdView(View adView) {
        // Clears earlier children first so the container holds only this ad, then makes it
        // visible; a null view or a missing container leaves everything unchanged.
        if (exitAdContainer != null && adView != null) {
            exitAdContainer.removeAllViews();
            exitAdContainer.addView(adView);
            setAdVisible(true);
        }
    }
    
    /**
     * Show or hide the ad container.
     * @param visible true to show ad container, false to hide
     */
    public void setAdVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden container takes no space in the layout.
        if (exitAdContainer != null) {
            exitAdContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Bind all views
     */
    private void bindViews() {
        // Some ids differ from the field names: bonusView binds totalScoreText, retryButton binds
        // replayButton and setupButton binds backToMenuButton.
        resultContainer = findViewById(R.id.gameCompletionCard);
        resultIcon = findViewById(R.id.resultIcon);
        firstStar = findViewById(R.id.firstStar);
        secondStar = findViewById(R.id.secondStar);
        thirdStar = findViewById(R.id.thirdStar);
        resultMessage = findViewById(R.id.resultMessage);
        levelInfoView = findViewById(R.id.levelInfoText);
        timeView = findViewById(R.id.timeText);
        scoreView = findViewById(R.id.scoreText);
        attemptsView = findViewById(R.id.attemptsText);
        bonusView = findViewById(R.id.totalScoreText);
        confettiContainer = findViewById(R.id.celebrationContainer);
        exitAdContainer = findViewById(R.id.exit_ad_container);
        retryButton = findViewById(R.id.replayButton);
        nextLevelButton = findViewById(R.id.nextLevelButton);
        setupButton = findViewById(R.id.backToMenuButton);
    }
    
    /**
     * Read intent extras
     */
    private void readIntentExtras() {
        // Every extra has a default, so a bare intent still renders: not completed, zero stars,
        // range and difficulty 0, zero time and counts, and cleared level 1.
        Intent intent = getIntent();
        gameCompleted = intent.getBooleanExtra("game_completed", false);
        String categoryKey = intent.getStringExtra("category");
        gameCategory = MemoryCategory.fromKey(categoryKey != null ? categoryKey : "multiplication");
        selectedRange = intent.getIntExtra("selected_range", 0);
        difficulty = intent.getIntExtra("difficulty", 0);
        timeTakenMillis = intent.getLongExtra("time_taken", 0);
        totalScore = intent.getIntExtra("total_score", 0);
        matchesFound = intent.getIntExtra("matches_found", 0);
        totalAttempts = intent.getIntExtra("total_attempts", 0);
        allowedAttempts = intent.getIntExtra("allowed_attempts", 0);
        clearedLevel = intent.getIntExtra("cleared_level", 1);
        starRating = intent.getIntExtra("star_rating", 0);
        
        // Calculate percentages
        accuracyPercent = totalAttempts > 0 ?
            (matchesFound * 100 / totalAttempts) : 100;
        // Half of the difficulty's entry in LevelInfo.difficultyScores is the attempt budget
        // before the bonus drops, the same half the setup screen shows as its attempt target.
        scorePercent = calculateBonusPercent(totalAttempts,
            LevelInfo.difficultyScores[difficulty] / 2);
    }
    
    /**
     * Calculate bonus percentage based on attempts
     */
    private int calculateBonusPercent(int attempts, int maxAttempts) {
        // At or under the budget the full 100 is returned; beyond it the bonus falls linearly and
        // reaches 33 at three times the budget.
        if (attempts <= maxAttempts) return 100;
        
        // The denominator is twice maxAttempts, e.g. with maxAttempts 10 and 15 attempts: 100 - 5
        // * 67 / 20 = 100 - 16 = 84 under integer division.
        int percentage = 100 - (attempts - maxAttempts) * (100 - 33) /
                          (maxAttempts * 3 - maxAttempts);
        // Clamps the result, e.g. 40 attempts against a budget of 10 gives 100 - 30 * 67 / 20 = 0,
        // which is raised to 33.
        return Math.max(33, Math.min(100, percentage));
    }
    
    /**
     * Refresh UI
     */
    private void refreshUi() {
        // Update result section
        updateResultView();
        
        // Update star ratings
        updateStarColors();
        
        // Update stats
        populateStats();
        
        // Update button states
        configureButtons();
        
        // Update level info
        updateLevelInfo();
    }
    
    /**
     * Update result view
     */
    private void updateResultView() {
        // A completed round with stars is a win, an unfinished round is a loss whatever its
        // rating, and a completed round rated 0 or below gets the no-stars message.
        if (gameCompleted && starRating > 0) {
            showWinMessage();
        } else if (!gameCompleted) {
            showLoseMessage();
        } else {
            showNoStarsMessage();
        }
    }
    
    /**
     * Update star colors based on rating
     */
    private void updateStarColors() {
        // Reset all stars
        firstStar.setTextColor(ContextCompat.getColor(this, R.color.star_empty));
        secondStar.setTextColor(ContextCompat.getColor(this, R.color.star_empty));
        thirdStar.setTextColor(ContextCompat.getColor(this, R.color.star_empty));
        
        // Set colored stars based on rating
        switch (starRating) {
            // The reset above leaves stars beyond the rating empty, and a rating outside 1 to 3
            // keeps all three empty; each tier uses one colour for every filled star.
            case 3:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                secondStar.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                thirdStar.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                break;
            case 2:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.star_silver));
                secondStar.setTextColor(ContextCompat.getColor(this, R.color.star_silver));
                break;
            case 1:
                firstStar.setTextColor(ContextCompat.getColor(this, R.color.star_bronze));
                break;
        }
        
        // Add animation to stars if achieved
        if (starRating > 0) {
            // Each call starts new endless animators, which are added to starPulses so onDestroy
            // can stop them.
            animateStars();
        }
    }
    
    /**
     * Animate stars with pulse effect
     */
    private void animateStars() {
        // Each earned star gets a one-second 1.0 to 1.1 to 1.0 scale pulse that repeats without
        // end; the first and third stars stretch horizontally and the second vertically.
        if (starRating >= 1) {
            ObjectAnimator pulse1 = ObjectAnimator.ofFloat(firstStar, "scaleX", 1.0f, 1.1f, 1.0f);
            pulse1.setDuration(1000);
            pulse1.setRepeatCount(ObjectAnimator.INFINITE);
            pulse1.start();
            starPulses.add(pulse1);
        }
        if (starRating >= 2) {
            ObjectAnimator pulse2 = ObjectAnimator.ofFloat(secondStar, "scaleY", 1.0f, 1.1f, 1.0f);
            pulse2.setDuration(1000);
            pulse2.setRepeatCount(ObjectAnimator.INFINITE);
            pulse2.start();
            starPulses.add(pulse2);
        }
        if (starRating >= 3) {
            ObjectAnimator pulse3 = ObjectAnimator.ofFloat(thirdStar, "scaleX", 1.0f, 1.1f, 1.0f);
            pulse3.setDuration(1000);
            pulse3.setRepeatCount(ObjectAnimator.INFINITE);
            pulse3.start();
            starPulses.add(pulse3);
        }
    }
    
    /**
     * Update level info
     */
    private void updateLevelInfo() {
        // Fills the memory_result_level string with the category's display name, the range's title
        // and the difficulty name.
        LevelInfo levelInfo = new LevelInfo(gameCategory, selectedRange, difficulty, this);
        String levelTitle = levelInfo.getTitle();
        String diffName = LevelInfo.getDifficultyName(this, difficulty);
        String levelText = getString(R.string.memory_result_level, 
            gameCategory.getDisplayName(this), levelTitle, diffName);
        levelInfoView.setText(levelText);
    }
    
    /**
     * Show win message
     */
    private void showWinMessage() {
        // Picks the icon by rating; updateResultView calls this only for ratings above 0, so the
        // default branch covers ratings above 3.
        switch (starRating) {
            case 3:
                resultIcon.setText(getString(R.string.memory_result_icon_three_stars));
                break;
            case 2:
                resultIcon.setText("\u2728");
                break;
            case 1:
                resultIcon.setText("\ud83d\udc4d");
                break;
            default:
                resultIcon.setText("\u2713");
                break;
        }
        // Every star tier shares the same win message and green colour; only the icon differs.
        resultMessage.setText(getString(R.string.memory_result_won));
        resultMessage.setTextColor(ContextCompat.getColor(this, R.color.app_green_1));
    }
    
    /**
     * Show lose message
     */
    private void showLoseMessage() {
        // Used whenever the round was not completed, even if a star rating was passed.
        resultIcon.setText(getString(R.string.memory_result_icon_lost));
        resultMessage.setText(getString(R.string.memory_result_lost));
        resultMessage.setTextColor(ContextCompat.getColor(this, R.color.warning_orange));
    }
    
    /**
     * Show no stars message (completed but no stars)
     */
    private void showNoStarsMessage() {
        // Reached only for a completed round with no stars, shown in the error colour.
        resultIcon.setText(getString(R.string.memory_result_icon_no_stars));
        resultMessage.setText(getString(R.string.memory_result_no_stars));
        resultMessage.setTextColor(ContextCompat.getColor(this, R.color.error_red));
    }
    
    /**
     * Populate stats
     */
    private void populateStats() {
        // Minutes and seconds from milliseconds with leftover milliseconds dropped, e.g. 125400 ms
        // shows as 2 min 5 s.
        int minutes = (int) (timeTakenMillis / 60000);
        int seconds = (int) ((timeTakenMillis % 60000) / 1000);
        timeView.setText(getString(R.string.memory_result_time, minutes, seconds));
        scoreView.setText(String.valueOf(totalScore));
        // Shows attempts used against attempts allowed, both as passed in the intent.
        attemptsView.setText(getString(R.string.memory_result_attempts, totalAttempts, allowedAttempts));
        bonusView.setText(getString(R.string.memory_result_bonus, scorePercent));
        
        // Apply colors based on performance
        applyScoreColors();
    }

    /**
     * Apply colors based on performance
     */
    private void applyScoreColors() {
        // Resolved once here and reused by the branches below.
        int green = ContextCompat.getColor(this, R.color.app_green_1);
        int orange = ContextCompat.getColor(this, R.color.warning_orange);
        int red = ContextCompat.getColor(this, R.color.error_red);

        // Attempts color
        if (totalAttempts > allowedAttempts) {
            // Over the allowance is red, above 80 percent of it orange, the rest green, e.g. with
            // 10 allowed, 11 is red, 9 orange and 8 green because 8 is not above 8.0.
            attemptsView.setTextColor(red);
        } else if (totalAttempts > allowedAttempts * 0.8) {
            attemptsView.setTextColor(orange);
        } else {
            attemptsView.setTextColor(green);
        }

        // Bonus color - always white
        bonusView.setTextColor(Color.WHITE);
    }

    /**
     * Configure buttons based on completion status
     */
    private void configureButtons() {
        // Next level button
        if (gameCompleted && starRating > 0) {
            // A win enables the button unless the progression has nothing after this level.
            nextLevelButton.setEnabled(true);
            nextLevelButton.setAlpha(1.0f);
            
            // The text serves only the comparison below and is not put on the button.
            String nextLevelText = getNextLevelText();
            // This matches the string getNextLevelText returns when the current category is the
            // last one in MemoryCategory.values().
            if (nextLevelText.equals(getString(R.string.memory_result_all_done))) {
                nextLevelButton.setEnabled(false);
                nextLevelButton.setAlpha(0.5f);
            }
        } else {
            // A loss or a zero-star round locks the button and replaces its label.
            nextLevelButton.setEnabled(false);
            nextLevelButton.setAlpha(0.5f);
            nextLevelButton.setText(getString(R.string.memory_result_next_locked));
        }
        
        // Retry button
        if (!gameCompleted || starRating == 0) {
            // A winning round keeps the retry label from the layout.
            retryButton.setText(getString(R.string.memory_result_try_again));
        }
    }
    
    /**
     * Setup button click listeners
     */
    private void setupButtonListeners() {
        // Each route that proceeds starts another screen and finishes this one, so the result
        // screen does not stay on the back stack.
        retryButton.setOnClickListener(v -> startReplay());
        nextLevelButton.setOnClickListener(v -> startNextLevel());
        setupButton.setOnClickListener(v -> goToSetup());
    }
    
    /**
     * Title of the current level
     */
    private String getCurrentLevelTitle() {
        // A fresh LevelInfo is built on each call from the current category, range and difficulty.
        return new LevelInfo(gameCategory, selectedRange, difficulty, this).getTitle();
    }
    
    /**
     * Get next level text for button
     */
    private String getNextLevelText() {
        // Progression order: difficulty rises to 2 within a range, then the next range starts at
        // difficulty 0, and after the last range the next category in MemoryCategory.values()
        // starts at range 0, difficulty 0.
        if (difficulty < 2) {
            String nextLevelName = LevelInfo.getDifficultyName(this, difficulty + 1);
            String currentLevelName = getCurrentLevelTitle();
            
            return getString(R.string.memory_result_next, 
                gameCategory.getDisplayName(this), currentLevelName, nextLevelName);
        } else {
            // countLevels gives the number of ranges, so maxRanges - 1 is the index of the last
            // one.
            int maxRanges = LevelInfo.countLevels(gameCategory.key);
            if (selectedRange < maxRanges - 1) {
                LevelInfo nextLevelInfo = new LevelInfo(gameCategory, selectedRange + 1,
                    0, this);
                String nextLevelName = LevelInfo.getDifficultyName(this, 0);
                
                return getString(R.string.memory_result_next, gameCategory.getDisplayName(this),
                    nextLevelInfo.getTitle(), nextLevelName);
            } else {
                // Finds the current category's position to reach its successor; the last category
                // yields the all-done text that configureButtons checks for.
                MemoryCategory[] categories = MemoryCategory.values();
                for (int i = 0; i < categories.length; i++) {
                    if (categories[i] == gameCategory) {
                        if (i < categories.length - 1) {
                            MemoryCategory nextCategory = categories[i + 1];
                            LevelInfo nextLevelInfo = new LevelInfo(nextCategory, 0,
                                0, this);
                            String nextLevelName = LevelInfo.getDifficultyName(this, 0);
                            
                            return getString(R.string.memory_result_next,
                                nextCategory.getDisplayName(this), nextLevelInfo.getTitle(), nextLevelName);
                        } else {
                            return getString(R.string.memory_result_all_done);
                        }
                    }
                }
            }
        }
        
        // Reached only when the loop finds no category equal to gameCategory.
        return getString(R.string.memory_result_next_fallback);
    }
    
    /**
     * Start next level
     */
    private void startNextLevel() {
        // Ignores clicks while disabled; the steps below must follow the same order as
        // getNextLevelText so a click leads where the button's state implied.
        if (!nextLevelButton.isEnabled()) return;
        
        MemoryCategory nextCategory = gameCategory;
        int nextRange = selectedRange;
        int nextDifficulty = difficulty;
        
        if (difficulty < 2) {
            nextDifficulty = difficulty + 1;
        } else {
            int maxRanges = LevelInfo.countLevels(gameCategory.key);
            if (selectedRange < maxRanges - 1) {
                nextRange = selectedRange + 1;
                nextDifficulty = 0;
            } else {
                MemoryCategory[] categories = MemoryCategory.values();
                for (int i = 0; i < categories.length; i++) {
                    if (categories[i] == gameCategory) {
                        if (i < categories.length - 1) {
                            nextCategory = categories[i + 1];
                            nextRange = 0;
                            nextDifficulty = 0;
                        } else {
                            // After the last level of the last category there is no game to start,
                            // so the player is sent to setup instead.
                            startActivity(new Intent(this, MemoryGameSetupActivity.class));
                            finish();
                            return;
                        }
                        break;
                    }
                }
            }
        }
        
        // Only category, range and difficulty differ from the replay intent; cleared_level is
        // passed on as received.
        Intent nextIntent = new Intent(this, MemoryCardGameActivity.class);
        nextIntent.putExtra("game_id", "memory_card");
        nextIntent.putExtra("category", nextCategory.key);
        nextIntent.putExtra("selected_range", nextRange);
        nextIntent.putExtra("difficulty", nextDifficulty);
        nextIntent.putExtra("cleared_level", clearedLevel);
        startActivity(nextIntent);
        finish();
    }
    
    /**
     * Retry current level
     */
    private void startReplay() {
        // Restarts the same category, range and difficulty with the same extra keys the setup
        // screen's createLevelIntent uses.
        Intent replayIntent = new Intent(this, MemoryCardGameActivity.class);
        replayIntent.putExtra("game_id", "memory_card");
        replayIntent.putExtra("category", gameCategory.key);
        replayIntent.putExtra("selected_range", selectedRange);
        replayIntent.putExtra("difficulty", difficulty);
        replayIntent.putExtra("cleared_level", clearedLevel);
        startActivity(replayIntent);
        finish();
    }
    
    /**
     * Go to game setup
     */
    private void goToSetup() {
        Intent intent = new Intent(this, MemoryGameSetupActivity.class);
        // CLEAR_TOP drops the activities above an existing setup instance in the task instead of
        // stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    
    /**
     * Show confetti for achievements
     */
    private void triggerConfetti() {
        // Runs 500 ms after onCreate; by then the container has normally been laid out, so
        // getWidth in the confetti setup returns its real width rather than 0.
        if (gameCompleted && starRating > 0) {
            switch (starRating) {
                case 3:
                    showThreeStarConfetti();
                    break;
                case 2:
                    showTwoStarConfetti();
                    break;
                case 1:
                    showOneStarConfetti();
                    break;
            }
        }
    }
    
    /**
     * Show 3-star confetti
     */
    private void showThreeStarConfetti() {
        // The three confetti methods differ only in colours, speed, particle size, rate and
        // duration; each adds its own full-size view to the container for one burst.
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);
            
            konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_gold),
                   ContextCompat.getColor(this, R.color.app_green_1),
                   ContextCompat.getColor(this, android.R.color.holo_blue_light),
                   ContextCompat.getColor(this, android.R.color.holo_purple))
                .setDirection(0.0, 359.0).setSpeed(1.0f, 5.0f).setFadeOutEnabled(true).setTimeToLive(3000)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(40, 3000);
            
            // Removes this burst's view 1000 ms after streaming stops, so views do not pile up in
            // the container.
            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 4000);
        }
    }
    
    /**
     * Show 2-star confetti
     */
    private void showTwoStarConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);
            
            // Same setup as the three-star burst with three colours, slower and smaller particles
            // and 25 particles per second for 2500 ms.
            konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_silver),
                   ContextCompat.getColor(this, R.color.star_gold),
                   ContextCompat.getColor(this, android.R.color.holo_blue_light))
                .setDirection(0.0, 359.0).setSpeed(1.0f, 4.0f).setFadeOutEnabled(true).setTimeToLive(2500)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(10, 4f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(25, 2500);
            
            // Removed 1000 ms after the 2500 ms stream ends.
            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3500);
        }
    }
    
    /**
     * Show 1-star confetti
     */
    private void showOneStarConfetti() {
        if (confettiContainer != null) {
            KonfettiView konfettiView = new KonfettiView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            konfettiView.setLayoutParams(params);
            confettiContainer.addView(konfettiView);
            
            // Smallest burst: two colours, circles only, 15 particles per second for 2000 ms.
            konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_bronze),
                   ContextCompat.getColor(this, R.color.star_gold))
                .setDirection(0.0, 359.0).setSpeed(1.0f, 3.0f).setFadeOutEnabled(true).setTimeToLive(2000)
                .addShapes(Shape.CIRCLE)
                .addSizes(new Size(8, 3f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(15, 2000);
            
            // Removed 1000 ms after the 2000 ms stream ends.
            new Handler().postDelayed(() -> {
                if (confettiContainer != null) {
                    confettiContainer.removeView(konfettiView);
                }
            }, 3000);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back acts like the setup button.
        goToSetup();
    }

    @Override
    protected void onDestroy() {
        // The pulses repeat without end, so they are stopped here together with the screen.
        for (ObjectAnimator pulse : starPulses) pulse.cancel();
        super.onDestroy();
    }
}
