/*
 * Runs one timed round of the fill-both-blanks game. startLevel resets the counters and starts a
 * countdown. nextQuestion builds an equation with a known solution and shows only its operator and
 * result. checkAnswer accepts any pair that satisfies the equation, then moves on. finishRound is
 * reached either from the last answer or from the clock's onFinish, and the finished flag makes it
 * run once. Pausing stops the clock, and Resume in the pause dialog restarts it from the time
 * left.
 */
package com.obremex.mathstricks.game.activity.fillbothblanks;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;

import java.util.Random;

import app.game.BaseGameActivity;
import labels.LevelLabels;
import levels.LevelCatalog;
import model.GameCategory;
import model.GameResult;
import progress.ProgressStore;

/**
 * Play screen of the fill-both-blanks game. Each question shows an equation such as "_ + _ = 12",
 * and the player writes two whole numbers that make it true. The round ends after the level's
 * questions or when its time runs out; the result is saved and handed to the completion screen.
 */
public class FillBothBlanksActivity extends BaseGameActivity {

    /**
     * The operation keys a mixed round picks from.
     */
    private static final String[] BASIC = {"addition", "subtraction", "multiplication", "division"};

    private TextView levelTitle, timerText, progressText, scoreText, operatorText, resultText, feedbackText;
    private EditText firstBlank, secondBlank;
    private Button checkButton;

    private String gameId;
    private String category;
    private int level;
    private String levelName;
    private LevelCatalog levelData;
    private CountDownTimer timer;
    private final Random random = new Random();

    // The current question: its operation, result and one pair of numbers that fits.
    private String operation;
    private int first, second, result;

    /**
     * Round counters, reset together by startLevel; streak drops to 0 on a wrong answer while
     * bestStreak keeps the highest value reached.
     */
    private int answered, correct, points, streak, bestStreak;
    /**
     * roundStartTime is wall-clock time for the result record; startRealtime is monotonic and
     * measures the played duration.
     */
    private long roundStartTime, startRealtime, millisLeft, pausedAt;
    private boolean finished;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_both_blanks_game;
    }

    @Override
    protected String getGameId() {
        return gameId;
    }

    @Override
    protected int getGameIndex() {
        return level;
    }

    @Override
    protected void restartGame() {
        // startLevel does not stop an old clock, so it is cancelled here to keep it from ending
        // the new round.
        if (timer != null) timer.cancel();
        startLevel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base sets up the banner, which is labelled with the game id.
        gameId = getIntent().getStringExtra("game_id");
        if (gameId == null) gameId = "both_blanks";
        category = getIntent().getStringExtra("category");
        level = getIntent().getIntExtra("level", 1);
        super.onCreate(savedInstanceState);

        levelTitle = findViewById(R.id.levelTitle);
        timerText = findViewById(R.id.timerText);
        progressText = findViewById(R.id.progressText);
        scoreText = findViewById(R.id.scoreText);
        operatorText = findViewById(R.id.operatorText);
        resultText = findViewById(R.id.resultText);
        feedbackText = findViewById(R.id.feedbackText);
        firstBlank = findViewById(R.id.firstBlank);
        secondBlank = findViewById(R.id.secondBlank);
        checkButton = findViewById(R.id.checkButton);

        levelData = new LevelCatalog(this, category, level);
        levelName = LevelLabels.getLevelName(this, category, level);
        levelTitle.setText(getString(R.string.both_blanks_game_title,
                GameCategory.fromKey(category).getDisplayName(), level, levelName));
        checkButton.setOnClickListener(v -> checkAnswer());

        onGameStarted();
        startLevel();
        preloadAdForLevel();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Leaving the screen stops the clock under the pause screen; Resume starts it where it stood,
     * and the time paused is not counted as played.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing needs stopping once the round is over, or while an earlier pause has already
        // cleared the timer.
        if (finished || timer == null) return;
        timer.cancel();
        timer = null;
        pausedAt = SystemClock.elapsedRealtime();
        showPauseDialog(() -> {
            onGameResumed();
            startRealtime += SystemClock.elapsedRealtime() - pausedAt;
            startClock(millisLeft);
        });
    }

    private void startLevel() {
        answered = correct = points = streak = bestStreak = 0;
        finished = false;
        roundStartTime = System.currentTimeMillis();
        startRealtime = SystemClock.elapsedRealtime();
        onLevelStarted(level);
        nextQuestion();
        startClock(levelData.getTimeLimit() * 1000L);
    }

    private void startClock(long millis) {
        millisLeft = millis;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                // Rounded up: 4,001 ms left shows 5, so the display never reads 0 while time
                // remains.
                timerText.setText(getString(R.string.both_blanks_time_left, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Ends the round even mid-question; answered being below the question count then
                // marks it as timed out.
                finishRound();
            }
        }.start();
    }

    private void nextQuestion() {
        // Mixed draws one of the four operations for each question.
        operation = category.equals("mixed") ? BASIC[random.nextInt(BASIC.length)] : category;
        // Each operand is drawn from 1 to the level's maximum for that operation.
        int max = levelData.getMaxOperand(operation);
        first = 1 + random.nextInt(max);
        second = 1 + random.nextInt(max);
        switch (operation) {
            case "subtraction":
                // The larger number comes first, so no difference is negative.
                if (first < second) {
                    int larger = second;
                    second = first;
                    first = larger;
                }
                // For example, draws of 3 and 8 become 8 - 3 = 5; equal draws give 0.
                result = first - second;
                break;
            case "multiplication":
                result = first * second;
                break;
            case "division":
                // A whole quotient: the dividend is built from it.
                result = first;
                // For example, draws of 4 and 3 give 12 ÷ 3 = 4, so the result is at least 1.
                first = result * second;
                break;
            default:
                result = first + second;
        }
        operatorText.setText(symbol(operation));
        resultText.setText(getString(R.string.both_blanks_equals, result));
        firstBlank.setText("");
        secondBlank.setText("");
        firstBlank.requestFocus();
        // The question number is answered + 1.
        progressText.setText(getString(R.string.both_blanks_progress, answered + 1, levelData.getQuestionCount()));
        scoreText.setText(getString(R.string.both_blanks_points, points));
    }

    private String symbol(String operation) {
        // Indexes the symbol array by enum position, so that array must list symbols in
        // GameCategory's order.
        return GameCategory.getOperationSymbols(this)[GameCategory.fromKey(operation).ordinal()];
    }

    /** Any two numbers that make the equation true score; an empty blank is wrong. */
    private void checkAnswer() {
        if (finished) return;
        String a = firstBlank.getText().toString();
        String b = secondBlank.getText().toString();
        boolean right = !a.isEmpty() && !b.isEmpty() && holds(Integer.parseInt(a), Integer.parseInt(b));
        // Every submission counts toward the question total, right or wrong.
        answered++;
        if (right) {
            correct++;
            streak++;
            bestStreak = Math.max(bestStreak, streak);
            points += levelData.getPointsPerAnswer();
            feedbackText.setText(getString(R.string.both_blanks_correct));
            feedbackText.setTextColor(ContextCompat.getColor(this, R.color.success_green));
        } else {
            streak = 0;
            // A wrong answer shows the generated pair as one solution.
            feedbackText.setText(getString(R.string.both_blanks_wrong, first, symbol(operation), second, result));
            feedbackText.setTextColor(ContextCompat.getColor(this, R.color.error_red));
        }
        // The last answer ends the round; otherwise a fresh equation replaces the blanks.
        if (answered >= levelData.getQuestionCount()) finishRound();
        else nextQuestion();
    }

    private boolean holds(int a, int b) {
        switch (operation) {
            case "subtraction":
                // Any fitting pair scores, such as 10 and 5 for a result of 5, not only the
                // generated one.
                return a - b == result;
            case "multiplication":
                return a * b == result;
            case "division":
                // Whole division only: the divisor times the result gives back the dividend.
                return b != 0 && a == b * result;
            default:
                return a + b == result;
        }
    }

    /**
     * The level is passed when every question was answered in time with at least the required
     * accuracy: one star, two from 90%, three for all correct.
     */
    private void finishRound() {
        // Both the last answer and the clock can call this; the flag lets only the first call
        // through.
        if (finished) return;
        finished = true;
        if (timer != null) timer.cancel();
        int questions = levelData.getQuestionCount();
        // Divided by all questions, so unanswered ones count as wrong: 9 right out of 10 is 90%.
        double accuracy = correct * 100.0 / questions;
        // Every question must be answered, so running out of time always fails, whatever the
        // accuracy.
        boolean completed = answered == questions && accuracy >= levelData.getRequiredAccuracy();
        // With 10 questions, 9 right gives 90% and two stars, provided the required accuracy is at
        // most 90.
        int stars = !completed ? 0 : accuracy >= 100 ? 3 : accuracy >= 90 ? 2 : 1;
        GameResult gameResult = new GameResult(level, levelName, completed, points, accuracy,
                SystemClock.elapsedRealtime() - startRealtime, correct, questions, bestStreak,
                levelData.getRequiredAccuracy(), roundStartTime, false,
                LevelCatalog.getStarCount(category, level), 0, 0, stars);
        gameResult.setAnsweredCount(answered);
        // Three outcomes: passed, time up when questions were left, and otherwise failed on
        // accuracy.
        gameResult.setFeedback(getString(completed ? R.string.both_blanks_feedback_passed
                : answered < questions ? R.string.both_blanks_feedback_time_up
                : R.string.both_blanks_feedback_failed));
        // Saved before the ad; the completion screen opens from the ad callback, and only then
        // does this screen finish.
        new ProgressStore(this, gameId).saveResult(gameResult, category);

        onGameEnded();
        if (completed) onLevelCompleted(level);
        showInterstitialAd(() -> {
            FillBothBlanksGameCompletionActivity.launch(this, gameId, category, level, gameResult, levelName);
            finish();
        });
    }
}
