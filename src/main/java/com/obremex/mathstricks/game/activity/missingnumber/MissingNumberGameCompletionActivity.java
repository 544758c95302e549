/*
 * Shows the end-of-level result for the missing-number game, using a GameResult passed in the
 * launching Intent, and sends the player to replay, the next level or the setup screen. onCreate
 * binds views and reads the extras, stopping early if there is no result. It then builds a
 * LevelManager and calls populateResult to fill the title, stars, stats, buttons and level info,
 * and starts confetti sized by the star count half a second later. Earned stars pulse with endless
 * animators, which are kept in starPulses and cancelled in onDestroy. Each navigation path starts
 * another activity and finishes this one, and back press goes to setup instead of the previous
 * screen.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import android.animation.ObjectAnimator;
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

import levels.LevelConfig;
import levels.LevelManager;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import model.LevelProgress;
import model.GameResult;
import progress.ProgressStore;

import java.util.ArrayList;
import java.util.List;

public class MissingNumberGameCompletionActivity extends BaseActivity {
    /** The stars' endless pulses, cancelled with the screen. */
    private final List<ObjectAnimator> starPulses = new ArrayList<>();

    private TextView titleText;
    private TextView starOneView;
    private TextView starTwoView;
    private TextView starThreeView;
    private TextView hintText;
    private TextView levelInfoText;
    private TextView scoreText;
    private TextView attemptsText;
    private TextView accuracyText;
    private TextView modeText;
    private TextView correctCountText;
    private TextView timeText;
    private Button playAgainButton;
    private Button nextLevelButton;
    private Button menuButton;
    private LinearLayout contentLayout;
    private FrameLayout confettiContainer;
    private LinearLayout adContainer8;

    private GameResult gameResult;
    private String levelName;
    private String gameId;
    private int levelNumber;
    /**
     * Copied from GameResult.isPassed. It decides the title, whether confetti runs, and whether
     * the next-level button is offered and acted on.
     */
    private boolean canAdvance;
    private LevelManager levelManager;
    /**
     * Read once when the activity is constructed. It is the upper bound checked both when
     * labelling the next-level button and when acting on it.
     */
    private final int maxLevel = LevelConfig.getMaxLevel();


    /**
     * With CLEAR_TOP, activities above a setup screen already in the task are closed, so the
     * player lands on setup instead of stacking a new copy on the game. This screen is also
     * finished explicitly.
     */
    private void returnToSetup() {
        Intent intent = new Intent(this, MissingNumberGameSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setButtonListeners() {
        playAgainButton.setOnClickListener(v -> replayLevel());
        nextLevelButton.setOnClickListener(v -> goToNextLevel());
        menuButton.setOnClickListener(v -> returnToSetup());
    }

    /**
     * Back does not return to the finished game screen. It leads to setup, the same as the menu
     * button.
     */
    @Override
    public void onBackPressed() {
        returnToSetup();
    }

    /**
     * Star counts 3, 2 and 1 each have their own title. Any other value, for example a pass with 0
     * stars, falls through to the generic success title. The hint text and its colour are the same
     * for every passing result.
     */
    private void showSuccessTitle() {
        int stars = gameResult.getStars();

        switch (stars) {
            case 3:
                titleText.setText(getString(R.string.completed_three_stars_title));
                break;
            case 2:
                titleText.setText(getString(R.string.completed_two_stars_title));
                break;
            case 1:
                titleText.setText(getString(R.string.completed_one_star_title));
                break;
            default:
                titleText.setText(getString(R.string.completed_title_success));
                break;
        }
        hintText.setText(getString(R.string.completed_hint_success));
        hintText.setTextColor(ContextCompat.getColor(this, R.color.OliveDrab));
    }
    private void showFailureTitle() {
        titleText.setText(getString(R.string.completed_title_practice));
        hintText.setText(getString(R.string.completed_hint_practice));
        hintText.setTextColor(ContextCompat.getColor(this, R.color.ResultWarning));
    }

    /**
     * Chosen by pass or fail alone, so a failed result that still carries stars gets the practice
     * title.
     */
    private void showResultTitle() {
        if (canAdvance) {
            showSuccessTitle();
        } else {
            showFailureTitle();
        }
    }

    /**
     * The keys "game_id", "GAME_RESULT" and "level_name" must match those used by the sender.
     * Without a result the activity finishes and returns before levelNumber and canAdvance are
     * set, which leaves them at 0 and false. onCreate tests isFinishing right after this call to
     * stop. gameId may be null and is passed on unchanged when the game is launched.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        this.gameId = intent.getStringExtra("game_id");
        this.gameResult = (GameResult) intent.getSerializableExtra("GAME_RESULT");
        this.levelName = intent.getStringExtra("level_name");

        if (gameResult == null) {
            finish();
            return;
        }

        this.levelNumber = gameResult.getLevelNumber();
        this.canAdvance = gameResult.isPassed();
    }

    private void initLevelManager() {
        levelManager = new LevelManager(this);
    }


    /**
     * All three stars are reset to inactive first, so only earned stars are coloured. Each count
     * uses its own colour for every earned star. With 2 stars, the first two get star_active_two
     * and the third stays inactive. A count outside 1..3 leaves all three inactive, and only a
     * positive count starts the pulse.
     */
    private void updateStars() {
        int stars = gameResult.getStars();

        starOneView.setTextColor(ContextCompat.getColor(this, R.color.star_inactive));
        starTwoView.setTextColor(ContextCompat.getColor(this, R.color.star_inactive));
        starThreeView.setTextColor(ContextCompat.getColor(this, R.color.star_inactive));

        switch (stars) {
            case 3:
                starOneView.setTextColor(ContextCompat.getColor(this, R.color.star_active_three));
                starTwoView.setTextColor(ContextCompat.getColor(this, R.color.star_active_three));
                starThreeView.setTextColor(ContextCompat.getColor(this, R.color.star_active_three));
                break;
            case 2:
                starOneView.setTextColor(ContextCompat.getColor(this, R.color.star_active_two));
                starTwoView.setTextColor(ContextCompat.getColor(this, R.color.star_active_two));
                break;
            case 1:
                starOneView.setTextColor(ContextCompat.getColor(this, R.color.star_active_one));
                break;
        }

        if (stars > 0) animateStars(stars);
    }

    /**
     * Fills the stat views from the result, then applies colours. The accuracy colour depends on
     * the required accuracy, while the other stat colours are fixed.
     */
    private void bindResultStats() {
        scoreText.setText(String.valueOf(gameResult.getScore()));
        attemptsText.setText(getString(R.string.stats_attempts_value,
                gameResult.getCorrectAnswers(),
                gameResult.getTotalAttempts()));
        double accuracy = gameResult.getAccuracy();
        accuracyText.setText(getString(R.string.stats_accuracy_value, accuracy));
        modeText.setText(gameResult.getTitle());
        correctCountText.setText(String.valueOf(gameResult.getCorrectCount()));
        // Both values must be positive: a zero attempt count would divide by zero, and zero time
        // would show a meaningless 0. Either case shows the empty text instead.
        if (gameResult.getTotalAttempts() > 0 && gameResult.getTimeMillis() > 0) {
            // Milliseconds are truncated to whole seconds before dividing by attempts, both as
            // integer division. For example, 45,500 ms over 4 attempts gives 45 / 4 = 11 seconds
            // per attempt.
            long avgTime = gameResult.getTimeMillis() / 1000 / gameResult.getTotalAttempts();
            timeText.setText(getString(R.string.stats_avg_time_value, avgTime));
        } else {
            timeText.setText(getString(R.string.stats_avg_time_empty));
        }
        applyResultColors();
    }

    /**
     * Accuracy gets three bands. The top band starts 15 points above the required accuracy, capped
     * at 95. With required 70 the threshold is 85, so 90 is success, 75 is warning and 60 is
     * failure. With required 85 the cap makes it 95 rather than 100.
     */
    private void applyResultColors() {
        int successColor = ContextCompat.getColor(this, R.color.OliveDrab);
        int warningColor = ContextCompat.getColor(this, R.color.ResultWarning);
        int failureColor = ContextCompat.getColor(this, R.color.ResultFailure);
        int infoColor = ContextCompat.getColor(this, android.R.color.white);
        double accuracy = gameResult.getAccuracy();
        double requiredAccuracy = gameResult.getRequiredAccuracy();
        double highThreshold = Math.min(95.0, requiredAccuracy + 15);
        if (accuracy >= highThreshold) accuracyText.setTextColor(successColor);
        else if (accuracy >= requiredAccuracy) accuracyText.setTextColor(warningColor);
        else accuracyText.setTextColor(failureColor);
        scoreText.setTextColor(successColor);
        attemptsText.setTextColor(infoColor);
        modeText.setTextColor(infoColor);
        correctCountText.setTextColor(infoColor);
        timeText.setTextColor(infoColor);
    }

    /**
     * levelName comes straight from the extra and is not checked here, so an absent extra reaches
     * the format string as null.
     */
    private void bindLevelInfo() {
        String levelInfo = getString(R.string.completed_level_info,
                levelNumber,
                levelName);
        levelInfoText.setText(levelInfo);
    }

    /**
     * The next level is offered only when all three hold: the level was passed, it is below
     * maxLevel, and LevelManager reports the next level unlocked. The disabled label shows
     * max-level only when levelNumber >= maxLevel, and the locked label covers every other case,
     * including a failure. For example, passing level 5 with 6 unlocked gives an enabled "next
     * level 6" button.
     */
    private void updateButtons() {
        playAgainButton.setText(canAdvance ? getString(R.string.completed_button_play_again) : getString(R.string.completed_button_try_again));

        if (!canAdvance || levelNumber >= maxLevel || !levelManager.isLevelUnlocked(levelNumber + 1)) {
            nextLevelButton.setText(levelNumber >= maxLevel
                    ? getString(R.string.completed_button_max_level_reached)
                    : getString(R.string.completed_button_next_locked));
            nextLevelButton.setEnabled(false);
            // Half alpha makes the disabled state visible, since setEnabled alone does not change
            // the look here.
            nextLevelButton.setAlpha(0.5f);
        } else {
            nextLevelButton.setText(getString(R.string.completed_button_next_level, levelNumber + 1));
            nextLevelButton.setEnabled(true);
            nextLevelButton.setAlpha(1.0f);
        }

        menuButton.setText(getString(R.string.completed_button_menu));
    }



    /**
     * Each earned star pulses between scale 1.0 and 1.1 once per second, repeating until
     * onDestroy cancels the animators kept in starPulses.
     */
    private void animateStars(int stars) {
        if (stars >= 1) {
            ObjectAnimator star1Anim = ObjectAnimator.ofFloat(starOneView, "scaleX", 1.0f, 1.1f, 1.0f);
            star1Anim.setDuration(1000);
            star1Anim.setRepeatCount(ObjectAnimator.INFINITE);
            star1Anim.start();
            // Each animator is stored because an INFINITE repeat never ends on its own. onDestroy
            // can only cancel what is in this list.
            starPulses.add(star1Anim);
        }
        if (stars >= 2) {
            ObjectAnimator star2Anim = ObjectAnimator.ofFloat(starTwoView, "scaleY", 1.0f, 1.1f, 1.0f);
            star2Anim.setDuration(1000);
            star2Anim.setRepeatCount(ObjectAnimator.INFINITE);
            star2Anim.start();
            starPulses.add(star2Anim);
        }
        if (stars >= 3) {
            ObjectAnimator star3Anim = ObjectAnimator.ofFloat(starThreeView, "scaleX", 1.0f, 1.1f, 1.0f);
            star3Anim.setDuration(1000);
            star3Anim.setRepeatCount(ObjectAnimator.INFINITE);
            star3Anim.start();
            starPulses.add(star3Anim);
        }
    }

    /**
     * Repeats the check from updateButtons, so the action still refuses to advance if it is
     * reached while those conditions fail. The launch intent carries only game_id and no level
     * number, so the step forward is recorded only as currentLevel + 1 in the stored progress for
     * gameId.
     */
    private void goToNextLevel() {
        if (canAdvance && levelNumber < maxLevel && levelManager.isLevelUnlocked(levelNumber + 1)) {
            ProgressStore progressSaver = new ProgressStore(this);
            LevelProgress progress = progressSaver.getProgress(gameId);
            progress.setCurrentLevel(levelNumber + 1);
            progressSaver.saveProgress(gameId, progress);
            Intent gameIntent = new Intent(this, FindMissingNumberActivity.class);
            gameIntent.putExtra("game_id", gameId);
            startActivity(gameIntent);
            finish();
        }
    }

    /**
     * Relaunches the game with the same game_id and no level extra. Stored progress is not changed
     * here, unlike goToNextLevel.
     */
    private void replayLevel() {
        Intent gameIntent = new Intent(this, FindMissingNumberActivity.class);
        gameIntent.putExtra("game_id", gameId);
        startActivity(gameIntent);
        finish();
    }

    /**
     * Confetti only celebrates a pass with at least one star, and its size grows with the count.
     * It runs from the delayed post in onCreate, not during view binding.
     */
    private void launchConfettiForStars() {
        if (!canAdvance || gameResult.getStars() <= 0) return;

        int stars = gameResult.getStars();
        switch (stars) {
            case 3:
                launchLargeConfetti();
                break;
            case 2:
                launchMediumConfetti();
                break;
            case 1:
                launchSmallConfetti();
                break;
        }
    }

    /**
     * A fresh full-size KonfettiView is laid over the container for each burst. The emitter spans
     * from 50 px left of the container to 50 px past its width, at 50 px above the top, so
     * particles enter along the whole top edge. The width is read at call time.
     */
    private void launchSmallConfetti() {
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_active_one),
                        ContextCompat.getColor(this, R.color.star_active_three))
                .setDirection(0.0, 359.0)
                .setSpeed(1.0f, 3.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.CIRCLE)
                .addSizes(new Size(8, 3.0f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(15, 2000L);
        // Remove the confetti view once the burst has finished
        new Handler().postDelayed(() -> {
            if (confettiContainer != null) confettiContainer.removeView(konfettiView);
        }, 3000);
    }

    /**
     * Same steps as the small burst, but with four colours, two shapes, larger particles, a higher
     * emission rate and a longer 3000 ms emission and lifetime.
     */
    private void launchLargeConfetti() {
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_active_three),
                        ContextCompat.getColor(this, R.color.OliveDrab),
                        ContextCompat.getColor(this, android.R.color.holo_blue_light),
                        ContextCompat.getColor(this, android.R.color.holo_purple))
                .setDirection(0.0, 359.0)
                .setSpeed(1.0f, 5.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5.0f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(40, 3000L);
        // Removal waits 4000 ms, which is the 3000 ms emission plus the same 1000 ms margin used
        // by the other sizes.
        new Handler().postDelayed(() -> {
            if (confettiContainer != null) confettiContainer.removeView(konfettiView);
        }, 4000);
    }

    /**
     * Sits between the small and large bursts in colours, speed, size, rate and duration (2500
     * ms). Its removal after 3500 ms keeps the 1000 ms margin.
     */
    private void launchMediumConfetti() {
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_active_two),
                        ContextCompat.getColor(this, R.color.star_active_three),
                        ContextCompat.getColor(this, android.R.color.holo_blue_light))
                .setDirection(0.0, 359.0)
                .setSpeed(1.0f, 4.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2500L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(10, 4.0f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(25, 2500L);
        new Handler().postDelayed(() -> {
            if (confettiContainer != null) confettiContainer.removeView(konfettiView);
        }, 3500);
    }

    /**
     * Relies on gameResult being non-null and levelManager already built, because updateButtons
     * queries it. onCreate therefore calls initLevelManager first.
     */
    private void populateResult() {
        showResultTitle();
        updateStars();
        bindResultStats();
        updateButtons();
        bindLevelInfo();
    }

    /**
     * Must run after setContentView, since each lookup searches activity_completion.
     * confettiContainer and adContainer8 are null-checked wherever they are used.
     */
    private void bindViews() {
        contentLayout = findViewById(R.id.content);
        titleText = findViewById(R.id.titleText);
        starOneView = findViewById(R.id.starOne);
        starTwoView = findViewById(R.id.starTwo);
        starThreeView = findViewById(R.id.starThree);
        hintText = findViewById(R.id.hintText);
        levelInfoText = findViewById(R.id.levelInfoText);
        scoreText = findViewById(R.id.scoreText);
        attemptsText = findViewById(R.id.attemptsText);
        accuracyText = findViewById(R.id.accuracyText);
        modeText = findViewById(R.id.modeText);
        correctCountText = findViewById(R.id.correctCountText);
        timeText = findViewById(R.id.timeText);
        confettiContainer = findViewById(R.id.confettiContainer);
        adContainer8 = findViewById(R.id.adContainer8);
        playAgainButton = findViewById(R.id.playAgainButton);
        nextLevelButton = findViewById(R.id.nextLevelButton);
        menuButton = findViewById(R.id.menuButton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion);
        bindViews();
        readIntentExtras();
        // readIntentExtras has finished a screen without its result.
        if (isFinishing()) return;
        // Placed after the isFinishing check, so no LevelManager is built for a screen that is
        // already closing.
        initLevelManager();

        populateResult();
        setButtonListeners();
        showAdFallback();

        // The 500 ms delay starts the confetti after the screen has been set up, rather than
        // during onCreate. The no-argument Handler posts to the current thread's looper.
        new Handler().postDelayed(this::launchConfettiForStars, 500);
    }

    /**
     * Removes any previous child first, so the container holds at most one ad view. The call is
     * ignored when either the container or the view is null.
     */
    public void addAdView(View adView) {
        if (adContainer8 != null && adView != null) {
            adContainer8.removeAllViews();
            adContainer8.addView(adView);
            setAdVisible(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden ad takes no layout space.
     */
    public void setAdVisible(boolean visible) {
        if (adContainer8 != null) {
            adContainer8.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops every endless star pulse so none keeps running after the screen is gone.
        for (ObjectAnimator pulse : starPulses) pulse.cancel();
        super.onDestroy();
    }
}
