/*
 * Runs a timed quiz where each question comes from the level config and is answered by tapping one
 * of four number buttons. onCreate reads the game id and stored level, builds the level settings,
 * loads the first question and starts a count-up timer. A tap locks the options and schedules
 * checkAnswer after 500 ms, which scores the answer and, 1 s later, loads the next question or
 * completes the level. Completion waits for the interstitial ad callback, then computes the final
 * score, saves a GameResult and opens the completion screen. The flags answerLocked, isActive and
 * timerRunning gate taps, pausing and the timer, and GameController reads the live counters
 * through ControllerCallbacks.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import app.game.BaseGameActivity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;

import java.util.List;
import java.util.Random;

import controller.GameController;
import gameprogress.GameProgressStore;
import levels.LevelConfig;
import progress.ProgressStore;
import model.GameResult;
import model.PuzzleLoadResult;
import scoring.ScoreCalculator;

public class FindMissingNumberActivity extends BaseGameActivity {

    /* ---------------- UI ---------------- */
    private TextView timerText;
    private TextView pointsText;
    private TextView progressText;
    private TextView questionText;
    private TextView levelTitle;
    private TextView levelLabel;
    private TextView correctCountText;
    private TextView streakText;

    private Button option1Button;
    private Button option2Button;
    private Button option3Button;
    private Button option4Button;

    private ImageButton pauseButton;
    private ImageButton restartButton;
    private ImageButton hintButton;
    private ImageButton quitButton;

    private ProgressBar progressBar;

    /* ---------------- DATA ---------------- */
    private CountDownTimer timer;

    /**
     * Number of answers checked in the current round; it drives the HUD progress and decides when
     * the level ends.
     */
    private int answeredCount = 0;
    private int progressCount = 0;
    /**
     * Replaced by the level config's count in initLevelData and restartGame.
     */
    private int totalQuestions = 10;

    /**
     * Running in-round points; finalScore is only computed at completion.
     */
    private int points = 0;
    private int finalScore = 0;
    /**
     * Set by each showQuestion and compared with the parsed label of the tapped button.
     */
    private int correctAnswer;
    private int correctCount = 0;
    private int streak = 0;

    /**
     * True from a tap until the next showQuestion or restart; it drops further taps and keeps
     * resumeAnswering from re-enabling the options while a check is pending.
     */
    private boolean answerLocked = false;
    private Button selectedButton = null;

    private LevelConfig levelSettings;
    private GameController controller;
    private List<Integer> options;
    private Bundle extras;

    private ProgressStore progressStore;

    protected String gameId;
    protected int level = 1;
    /**
     * True while a level is being played and not paused; pauseGame does nothing when it is false.
     */
    protected boolean isActive = false;

    /**
     * Incremented once per timer tick, so the reported time counts whole seconds and excludes time
     * spent paused.
     */
    private int elapsedSeconds = 0;
    private long startTime;
    /**
     * Guards startTimer so that a second CountDownTimer is never stacked on a running one.
     */
    private boolean timerRunning = false;
    /**
     * Set once completion begins; after that the back key leaves directly instead of asking.
     */
    private boolean isFinished = false;

    private Random random = new Random();
    /**
     * Queues the delayed answer check and next question; its pending callbacks are cleared in
     * restartGame and onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Highest streak reached in the round, passed to the score calculation and the result.
     */
    private int maxStreak = 0;
    protected long roundStartTime;

    /**
     * Reset by every showQuestion; checkAnswer measures the response time from it for the time
     * bonus.
     */
    private long questionStartTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_missing_number_game;
    }

    @Override
    protected String getGameId() {
        return gameId;
    }

    @Override
    protected int getGameIndex() {
        return level; // current level number
    }

    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // During play the back key opens the exit dialog instead of closing the screen.
        if (!isFinished) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: readIntent sets gameId and level before initLevelData uses them, and
        // bindViews must run before startLevel because showQuestion and updateHud write to the
        // views.
        super.onCreate(savedInstanceState);
        useSecondAdUnit = true;
        setAdsConsent(true);
        startTime = System.currentTimeMillis();
        readIntent();
        bindViews();
        initLevelData();
        onGameStarted();
        controller = new GameController(this, new ControllerCallbacks());
        startLevel();
        bindListeners();
        updateHud();
        updateLevelLabel();
        roundStartTime = System.currentTimeMillis();
        preloadAdForLevel();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and the queued callbacks keeps ticks and delayed checks from
        // touching a destroyed activity.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (controller != null) controller.release();
        super.onDestroy();
    }

    /**
     * The game id falls back to "missing_number" when the extra is absent, and the level comes
     * from stored progress for that game, not from the intent.
     */
    private void readIntent() {
        extras = getIntent().getExtras();
        gameId = extras.getString("game_id", "missing_number");

        level = new GameProgressStore(this).forGame(gameId).currentLevel();
    }

    /**
     * Loads the question count and the progress store for the current level and game.
     */
    protected void initLevelData() {
        levelSettings = new LevelConfig(this, level);
        totalQuestions = levelSettings.getTotalQuestions();
        progressStore = new ProgressStore(this, gameId);
    }

    /**
     * Only answeredCount is reset here; points, streaks and the timer are reset by restartGame.
     */
    protected void startLevel() {
        isActive = true;
        answeredCount = 0;
        onLevelStarted(level);
        loadQuestion();
        startTimer();
    }

    /**
     * A count-up clock built on CountDownTimer: the Long.MAX_VALUE duration means it never
     * finishes in practice, and each one-second tick adds to elapsedSeconds, so a recreated timer
     * continues from the saved count.
     */
    private void startTimer() {
        if (timerRunning) return;

        timerRunning = true;
        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedSeconds++;
                updateTimerText();
            }

            @Override
            public void onFinish() {
                // Not used, but required to override
            }
        }.start();
    }

    private void bindViews() {
        timerText = findViewById(R.id.timerText);
        pointsText = findViewById(R.id.pointsText);
        levelTitle = findViewById(R.id.levelTitle);
        progressBar = findViewById(R.id.progressBar);

        correctCountText = findViewById(R.id.correctCount);
        progressText = findViewById(R.id.progressText);
        streakText = findViewById(R.id.streakText);

        questionText = findViewById(R.id.questionText);
        levelLabel = findViewById(R.id.levelLabel);

        option1Button = findViewById(R.id.option1Button);
        option2Button = findViewById(R.id.option2Button);
        option3Button = findViewById(R.id.option3Button);
        option4Button = findViewById(R.id.option4Button);

        pauseButton = findViewById(R.id.pauseButton);
        restartButton = findViewById(R.id.restartButton);
        hintButton = findViewById(R.id.hintButton);
        quitButton = findViewById(R.id.quitButton);
    }

    /**
     * All four options share one listener; the answerLocked check drops taps that arrive while
     * feedback is showing.
     */
    private void bindListeners() {
        View.OnClickListener optionListener = view -> {
            if (!answerLocked) handleOptionClick((Button) view);
        };

        option1Button.setOnClickListener(optionListener);
        option2Button.setOnClickListener(optionListener);
        option3Button.setOnClickListener(optionListener);
        option4Button.setOnClickListener(optionListener);

        pauseButton.setOnClickListener(v -> pauseGame(true));
        restartButton.setOnClickListener(v -> showRestartDialog());
        hintButton.setOnClickListener(v -> useHint());
        quitButton.setOnClickListener(v -> showExitDialog());
    }

    /**
     * Any exception from puzzle generation shows a toast and ends the level early, so completion
     * reports only the answers given so far.
     */
    private void loadQuestion() {
        try {
            PuzzleLoadResult puzzleData =
                    levelSettings.getNextPuzzle();
            showQuestion(puzzleData);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.question_generation_failed), Toast.LENGTH_SHORT).show();
            completeLevel();
        }
    }

    /**
     * Clears the lock and selection, re-enables and restyles the buttons, and restarts the
     * per-question clock.
     */
    public void showQuestion(PuzzleLoadResult result) {

        correctAnswer = result.getCorrectAnswer();
        options = result.getOptions();

        questionText.setText(result.getQuestionText());

        bindOptions();
        resetOptionButtons();

        answerLocked = false;
        selectedButton = null;
        questionStartTime = System.currentTimeMillis();
        updateHud();

    }

    private void bindOptions() {
        // Only the first four options are shown; a list with fewer than four leaves all button
        // labels unchanged.
        if (options == null || options.size() < 4) return;

        option1Button.setText(String.valueOf(options.get(0)));
        option2Button.setText(String.valueOf(options.get(1)));
        option3Button.setText(String.valueOf(options.get(2)));
        option4Button.setText(String.valueOf(options.get(3)));
    }

    /**
     * Exposes the activity's live counters and actions to GameController; each getter reads the
     * current field value when it is called.
     */
    private class ControllerCallbacks implements GameController.Callbacks {
        @Override public String getCategoryLabel() {
            return LevelConfig.getDefaultKey();
        }

        @Override public int getLevel() { return level; }

        @Override public int getAnsweredCount() { return answeredCount; }

        @Override public int getTotalQuestions() { return totalQuestions; }

        @Override public int getPoints() { return points; }

        @Override public int getCorrectCount() { return correctCount; }

        @Override public int getStreak() { return streak; }

        @Override public double getAccuracy() { return calculateAccuracy(); }

        @Override public ProgressStore getProgressStore() { return progressStore; }

        @Override public String getLevelName(int level) {
            return FindMissingNumberActivity.this.getLevelName(level);
        }

        @Override public void showLevelPicker() { FindMissingNumberActivity.this.showLevelPicker(); }

        @Override public void onRestartRequested() {
            FindMissingNumberActivity.this.onRestartRequested();
        }

        @Override public void finishActivity() { FindMissingNumberActivity.this.finish(); }

        @Override public void resumeAnswering() { FindMissingNumberActivity.this.resumeAnswering(); }

        /**
         * Routes back into the controller, which owns the resume behaviour for its own dialogs.
         */
        @Override public void resumeGame() { controller.resume(); }
    }

    /**
     * Builds a new LevelConfig on each call; the level picker calls this ten times.
     */
    private String getLevelName(int level) {
        return new LevelConfig(this, level).getName();
    }

    private void useHint() {
        // Pausing first stops the timer and disables the options while the hint is shown.
        if (isActive) pauseGame(false);
        controller.showHint();
    }

    @Override protected void onPause() {
        super.onPause();
        if (isActive) pauseGame(true);
    }

    protected void pauseGame(boolean saveState) {

        // Returning early keeps a second pause from stacking another pause dialog.
        if (!isActive) return;

        onGamePaused();

        isActive = false;
        stopTimer();
        setOptionsEnabled(false);

        // resumeAnswering is handed to the pause dialog as the action that ends the pause.
        runImmediately(() -> showPauseDialog(this::resumeAnswering));
    }

    protected void resumeAnswering() {
        onGameResumed();

        isActive = true;
        ensureTimerRunning();
        // Options come back only when no answer is pending, so a tap still waiting for its check
        // cannot be doubled.
        if (!answerLocked) {
            setOptionsEnabled(true);
        }
    }

    protected void setOptionsEnabled(boolean enabled) {
        Button[] buttons = {
                option1Button, option2Button, option3Button, option4Button
        };

        for (Button b : buttons) {
            b.setEnabled(enabled);
        }
    }

    private void ensureTimerRunning() {
        if (!timerRunning) startTimer();
    }

    /**
     * Locks and disables the options before scheduling the check, so any second tap within the 500
     * ms delay is ignored.
     */
    private void handleOptionClick(Button clickedButton) {

        if (answerLocked) return;

        if (selectedButton != null) {
            selectedButton.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.game_opt_normal)
            );
        }

        selectedButton = clickedButton;

        clickedButton.setBackground(
                ContextCompat.getDrawable(this, R.drawable.game_opt_selected)
        );

        answerLocked = true;
        setOptionsEnabled(false);

        handler.postDelayed(() -> checkAnswer(clickedButton), 500);
    }

    private void checkAnswer(Button button) {

        if (answerLocked == false) {
            answerLocked = true;
        }

        // The button label is the option number written by bindOptions, so it parses back to the
        // same integer.
        int selectedAnswer = Integer.parseInt(button.getText().toString());
        long responseTime = System.currentTimeMillis() - questionStartTime;

        answeredCount++;

        if (selectedAnswer == correctAnswer) {
            button.setBackground(ContextCompat.getDrawable(this, R.drawable.game_opt_correct));
            pulseButton(button);
            // The streak bonus uses the streak before this answer, capped at 20. Example: a streak
            // of 4 answered in 2.5 s earns levelBonus + 8 + 5.
            int bonus = LevelConfig.levelBonus(level) + Math.min(streak * 2, 20) + calculateTimeBonus(responseTime);
            points += bonus;
            correctCount++;
            streak++;
            maxStreak = Math.max(maxStreak, streak);
        } else {
            button.setBackground(ContextCompat.getDrawable(this, R.drawable.game_opt_wrong));
            shakeButton(button);
            highlightCorrectOption();
            streak = 0;
            // From level 3 on a wrong answer costs 5 points, floored at 0.
            if (level > 2) points = Math.max(0, points - 5);
        }
        updateHud();

        // answeredCount has already been incremented, so with 10 questions the tenth answer leads
        // to completeLevel after 1 s.
        handler.postDelayed(() -> {
            if (answeredCount < totalQuestions) {
                loadQuestion();
            } else {
                completeLevel();
            }
        }, 1000);
    }

    /**
     * Marks the first button whose label equals the correct answer.
     */
    private void highlightCorrectOption() {

        Button[] buttons = {
                option1Button, option2Button,
                option3Button, option4Button
        };

        for (Button b : buttons) {
            if (Integer.parseInt(b.getText().toString()) == correctAnswer) {
                b.setBackground(
                        ContextCompat.getDrawable(this, R.drawable.game_opt_correct)
                );
                break;
            }
        }
    }

    /**
     * Two animators run in parallel, scaling the button up by 10% and back over 300 ms.
     */
    private void pulseButton(final Button button) {

        ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(button, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator scaleY =
                ObjectAnimator.ofFloat(button, "scaleY", 1f, 1.1f, 1f);

        scaleX.setDuration(300);
        scaleY.setDuration(300);

        scaleX.start();
        scaleY.start();
    }

    private void shakeButton(final Button button) {

        ObjectAnimator animator =
                ObjectAnimator.ofFloat(button, "translationX",
                        0, -10, 10, -5, 5, 0);

        animator.setDuration(600);
        animator.start();
    }

    /**
     * The completion screen opens only from the interstitial callback; isFinished lets the back
     * key leave in the meantime.
     */
    private void completeLevel() {

        isActive = false;
        isFinished = true;

        stopTimer();
        onGameEnded();

        showInterstitialAd(this::openCompletionScreen);
    }

    private void openCompletionScreen() {

        // This local shadows the field with the number actually answered, so a level cut short by
        // a failed puzzle reports only its answered questions.
        int totalQuestions = answeredCount;
        double accuracy = calculateAccuracy();

        // Derived from elapsedSeconds, so paused time is excluded.
        long timeTakenMs = getElapsedMillis();

        finalScore = ScoreCalculator.compute(

                correctCount,
                totalQuestions,
                points,
                timeTakenMs,
                level,
                maxStreak,
                levelSettings.getRequiredAccuracy()
        );

        GameResult result = new GameResult(
                level,
                getLevelName(level),
                true,
                points,
                accuracy,
                timeTakenMs,
                correctCount,
                totalQuestions,
                maxStreak,
                levelSettings.getRequiredAccuracy(),
                roundStartTime,
                false,
                1,
                0,
                0,
                finalScore
        );

        // Whether the level counts as passed is decided by GameResult itself.
        if (result.isPassed()) {
            onLevelCompleted(level);
        }

        if (progressStore != null) {
            progressStore.saveResult(result);
        }

        frequencyManager.recordCompletion(getGameId(), level);

        // finish() after the launch keeps the back key on the completion screen from returning to
        // a finished round.
        Intent intent = new Intent(this, MissingNumberGameCompletionActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("GAME_RESULT", result);
        intent.putExtra("level_name", levelSettings.getName());

        startActivity(intent);
        finish();
    }

    /**
     * Percentage of correct answers among those checked. Example: 7 of 10 gives 70.0, and no
     * answers gives 0; the result is clamped to the range 0 to 100.
     */
    private double calculateAccuracy() {

        int attempts = Math.max(0, answeredCount);
        if (attempts <= 0) return 0;

        return Math.max(
                0,
                Math.min(
                        100,
                        (double) Math.min(correctCount, attempts) / attempts * 100
                )
        );
    }

    private void showRestartDialog() {

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_restart_title))
                .setMessage(getString(R.string.dialog_restart_message))
                .setPositiveButton(getString(R.string.dialog_restart_confirm), (dialog, which) -> {
                    dialog.dismiss();
                    onRestartRequested();
                })
                .setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Resets every counter and the clock, then re-reads the config for the current level, which
     * selectLevel may have changed, before startLevel loads a fresh question and starts a new
     * timer.
     */
    @Override
    protected void restartGame() {

        // An answer check or next question still queued from the last round is dropped.
        handler.removeCallbacksAndMessages(null);
        answeredCount = 0;
        points = 0;
        correctCount = 0;
        streak = 0;
        maxStreak = 0;

        answerLocked = false;
        selectedButton = null;

        roundStartTime = System.currentTimeMillis();

        // resetTimer clears timerRunning, so startLevel's startTimer creates a new timer instead
        // of returning early.
        resetTimer();

        levelSettings = new LevelConfig(this, level);
        totalQuestions = levelSettings.getTotalQuestions();

        updateLevelLabel();
        updateHud();
        onGameStarted();
        startLevel();
    }

    private void showExitDialog() {

        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_exit_title))
                .setMessage(getString(R.string.dialog_exit_message))
                .setPositiveButton(getString(R.string.btn_exit_game), (dialog, which) -> finish())
                .setNegativeButton(getString(R.string.dialog_exit_cancel), (dialog, which) -> resumeAnswering())
                .show();
    }

    /**
     * Always lists levels 1 to 10, each with a status chosen in this order: locked, completed,
     * unlocked, and otherwise start from the first.
     */
    private void showLevelPicker() {

        final String[] labels = new String[10];

        for (int i = 0; i < 10; i++) {

            final int lv = i + 1;
            final ProgressStore.LevelInfo info =
                    progressStore.getLevelInfo(lv);

            final String status;

            if (info.locked) {
                status = getString(R.string.lvl_locked);
            } else if (info.isCompleted()) {
                status = getString(R.string.lvl_completed);
            } else if (progressStore.isLevelUnlocked(lv)) {
                status = getString(R.string.lvl_unlocked_ready);
            } else {
                status = getString(R.string.lvl_start_from_first);
            }

            labels[i] =
                    getString(R.string.lvl_picker_item_format,
                            lv,
                            getLevelName(lv),
                            status);
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_level_title))
                .setItems(labels, (dialog, which) -> {

                    // The list index is 0-based and levels are 1-based.
                    int selectedLevel = which + 1;

                    // Choosing the current level just resumes play instead of restarting.
                    if (selectedLevel != this.level) {
                        selectLevel(selectedLevel);
                    } else {
                        resumeAnswering();
                    }

                })
                .setNegativeButton(getString(R.string.btn_cancel),
                        (dialog, which) -> resumeAnswering())
                .show();
    }

    /**
     * A locked level shows a toast and resumes the current round; an unlocked level becomes
     * current and goes through the restart request.
     */
    private void selectLevel(int newLevel) {

        if (!progressStore.isLevelUnlocked(newLevel)) {

            Toast.makeText(
                    this,
                    getString(R.string.level_locked_msg, newLevel),
                    Toast.LENGTH_SHORT
            ).show();

            resumeAnswering();
            return;
        }

        this.level = newLevel;

        onRestartRequested();
    }

    private long getElapsedMillis() {
        return elapsedSeconds * 1000L;
    }

    /**
     * Integer division floors the seconds. Example: 3.9 s counts as 3 and earns 5, 5.9 s earns 3,
     * 8.5 s earns 1, and 9 s or more earns 0.
     */
    private int calculateTimeBonus(long responseTime) {
        long sec = responseTime / 1000;
        if (sec <= 3) return 5;
        if (sec <= 5) return 3;
        if (sec <= 8) return 1;
        return 0;
    }
    
    private void resetOptionButtons() {

        Button[] buttons = {
                option1Button, option2Button,
                option3Button, option4Button
        };

        for (Button b : buttons) {
            b.setVisibility(View.VISIBLE);
            b.setBackground(
                    ContextCompat.getDrawable(this, R.drawable.game_opt_normal)
            );
            b.setEnabled(true);
        }
    }

    /**
     * Unlike stopTimer, this also zeroes the elapsed count and redraws the timer text.
     */
    private void resetTimer() {

        if (timer != null) timer.cancel();

        elapsedSeconds = 0;
        timerRunning = false;

        updateTimerText();
    }

    /**
     * Keeps elapsedSeconds, so a later startTimer continues the count.
     */
    private void stopTimer() {
        if (timer != null && timerRunning) {
            timer.cancel();
            timerRunning = false;
        }
    }

    /**
     * Levels 1–2, 3–4 and 5–6 each get their own label, and any level from 7 up shares the last
     * one.
     */
    private void updateLevelLabel() {

        String title = getString(R.string.game_level_suffix, level);

        levelTitle.setText(title);

        if (level <= 2) {
            levelLabel.setText(getString(R.string.label_number_logic));
        } else if (level <= 4) {
            levelLabel.setText(getString(R.string.label_train_mindset));
        } else if (level <= 6) {
            levelLabel.setText(getString(R.string.label_practice_better));
        } else {
            levelLabel.setText(getString(R.string.label_challenge_yourself));
        }
    }

    /**
     * Animates the bar from its current value to the target over 300 ms.
     */
    private void animateProgress(int target) {

        ValueAnimator animator =
                ValueAnimator.ofInt(progressBar.getProgress(), target);

        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(a ->
                progressBar.setProgress((int) a.getAnimatedValue()));

        animator.start();
    }

    /**
     * Example: 125 s shows 2 minutes 5 seconds, while 3725 s gives 62 minutes, which switches to
     * the hour format as 1 h 2 min 5 s.
     */
    private void updateTimerText() {

        timerText.setVisibility(View.VISIBLE);

        int totalSeconds = elapsedSeconds;
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        String formatted;

        if (totalMinutes < 60) {
            formatted = getString(R.string.timer_format, totalMinutes, seconds);
        } else {
            formatted = getString(R.string.timer_format_with_hours, hours, minutes, seconds);
        }

        timerText.setText(formatted);
        timerText.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
    }

    private void updateHud() {
        pointsText.setText(
                getString(R.string.hud_points_prefix, points)
        );

        progressCount = answeredCount;

        // Shows the 1-based number of the next question only while questions remain, so after the
        // last answer the text keeps its previous value.
        if (answeredCount < totalQuestions) {
            progressText.setText(
                    getString(R.string.hud_progress_prefix,
                            answeredCount + 1,
                            totalQuestions)
            );
        }

        correctCountText.setText(String.valueOf(correctCount));
        streakText.setText(String.valueOf(streak));
        // The bar shows the percentage answered. Example: 3 of 10 gives 30.
        animateProgress((int) (((float) progressCount / totalQuestions) * 100));
    }
}
