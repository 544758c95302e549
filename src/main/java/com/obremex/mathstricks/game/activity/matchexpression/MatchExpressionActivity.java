/*
 * Runs a timed matching round: a loaded puzzle is shown as a column of expression tiles and a
 * column of value tiles, and the player links each expression to the value it evaluates to.
 * onCreate reads the game, category and level, then resetState loads the puzzle through
 * LevelScores, builds the tiles and starts the countdown. Tapping an expression stores it as the
 * selection, and tapping a value sends both to attemptMatch, which evaluates the expression text
 * and compares the formatted result with the tile text. Correct pairs are drawn, faded and hidden
 * through MatchAnimationListener, which reads solvedCount, expressions and roundActive here. The
 * round ends when all pairs are solved or time runs out, and finishLevel scores, saves and passes
 * on the result.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import app.game.BaseGameActivity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.view.ConnectionLineView;

import expression.ExpressionParser;
import engine.LevelScores;
import progress.ProgressStore;
import model.GameResult;
import model.PuzzleLoadResult;
import puzzle.PuzzleData;
import repository.LevelProgressRepository;
import model.GameCategory;
import model.LevelProgress;
import levels.MatchLevel;
import util.RewardCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchExpressionActivity extends BaseGameActivity {

    // UI Elements
    private TextView titleView, timerView, scoreView, solvedView, accuracyView, attemptsView;
    private LinearLayout expressionContainer, valueContainer;
    private ImageButton buttonPause, buttonReset, buttonResult, buttonExit, buttonHint, buttonStats;
    private ConnectionLineView connectionLines;
    private ProgressBar progressBar;
    private ImageButton buttonFinish;

    // Game State
    List<ExpressionItem> expressions;
    private List<ValueItem> valueItems;
    /**
     * Filled by applyPuzzle with expression i mapped to value i.
     */
    private Map<Integer, Integer> expressionToValueMap;
    /**
     * Gains an entry only on a correct match; containsKey blocks a second match of the expression
     * and containsValue blocks reuse of the value tile.
     */
    private Map<Integer, Integer> matchedPairs; // expressionIndex -> valueIndex

    /**
     * Created by createScoreTracker for the current category and level; it loads the puzzle and
     * supplies the ratio for getProgressPercent.
     */
    private LevelScores scoreTracker;
    private String gameId;
    private ProgressStore progressStore;
    private String operationType;
    private int level;
    private CountDownTimer countDownTimer;
    private LevelProgress levelProgress;
    private Bundle extras;
    private Handler handler;
    private Runnable pendingRunnable;
    private int score = 0;
    private int coins = 0;
    private long startTimeMillis;
    private LevelProgressRepository levelRepository;
    /**
     * Package-private so MatchAnimationListener can test for round completion.
     */
    int solvedCount = 0;
    private int attempts = 0;
    private int correctCount = 0;
    /**
     * Updated on each unpaused tick, kept while paused, and read for the result dialog, the time
     * taken and the success bonus.
     */
    private long remainingMillis;
    /**
     * Only a starting value; resetState replaces it with the time limit from the loaded puzzle.
     */
    private long timeLimitMillis = 120000L;
    private int hintCount = 0;
    private int firstTryCount = 0;
    private int wrongCount = 0;
    /**
     * Holds every expression index that has had any value tried against it, right or wrong, so
     * only a correct first try counts toward firstTryCount.
     */
    private Set<Integer> solvedExpressions = new HashSet<>();
    // Session Tracking
    private long sessionStartMillis;
    /**
     * Grows by each pause span in resumeGame; resetState and restartGame set it back to 0.
     */
    private long pausedTotalMillis = 0;
    /**
     * Package-private so MatchAnimationListener can reopen input. False between a correct match
     * and the end of its animation, after the round ends, and before a puzzle loads; tile taps and
     * hints are ignored while false.
     */
    boolean roundActive = false;

    // Pause handling
    private long pauseStartMillis = 0;
    private boolean paused = false;

    // Selection State
    private TextView selectedExpression = null;
    /**
     * -1 whenever selectedExpression is null; onValueClicked passes it to attemptMatch as the
     * expression index.
     */
    private int selectedIndex = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_match_expressions;
    }

    @Override
    protected String getOperationType() {
        return operationType;
    }

    @Override
    protected String getGameId() {
        return gameId;
    }

    @Override
    protected int getGameIndex() {
        return level;
    }

    /**
     * Order matters here. readIntentExtras sets gameId, category and level before anything uses
     * them, and bindViews must run before resetState, because resetState fills the tile
     * containers, title and stats views and starts the timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useSecondAdUnit = true;
        setAdsConsent(true);
        startTimeMillis = System.currentTimeMillis();
        // startTimeMillis goes into the GameResult; sessionStartMillis is set again by
        // restartGame.
        sessionStartMillis = System.currentTimeMillis();
        readIntentExtras();
        // Game session started
        onGameStarted();
        bindViews();
        resetState();
        prepareUi();
        setupClickListeners();
        // resetState has reported the level start.
        preloadAdForLevel();
    }

    /**
     * Undoes disableControls: alpha returns from 0.3 to 1. Only visible tiles are re-enabled, so
     * tiles hidden after a match stay disabled.
     */
    private void enableControls() {
        // Restore container opacity
        expressionContainer.setAlpha(1f);
        valueContainer.setAlpha(1f);
        connectionLines.setAlpha(1f);

        // Re-enable expressions
        for (int i = 0; i < expressionContainer.getChildCount(); i++) {
            View child = expressionContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setEnabled(true);
            }
        }

        // Re-enable values
        for (int i = 0; i < valueContainer.getChildCount(); i++) {
            View child = valueContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.setEnabled(true);
            }
        }

        // Enable action buttons
        if (buttonHint != null) buttonHint.setEnabled(true);
        if (buttonStats != null) buttonStats.setEnabled(true);
    }


    /**
     * Called from showHint. Each unmatched value tile whose text equals the expected result string
     * grows to 1.3 times its size and back over 800 ms; a repeat count of 2 plays this three
     * times, about 2.4 s. Tiles whose index is already in matchedPairs are skipped even if they
     * show the same number.
     */
    private void pulseMatchingValues(String expressionResult) {
        for (int i = 0; i < valueContainer.getChildCount(); i++) {
            TextView valueView = (TextView) valueContainer.getChildAt(i);

            if (matchedPairs.containsValue(i)) continue;

            String value = valueView.getText().toString();

            // Only highlight if it matches the required result
            if (value.equals(expressionResult)) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(valueView, "scaleX", 1f, 1.3f, 1f);
                scaleX.setDuration(800);
                scaleX.setRepeatCount(2);
                scaleX.start();

                ObjectAnimator scaleY = ObjectAnimator.ofFloat(valueView, "scaleY", 1f, 1.3f, 1f);
                scaleY.setDuration(800);
                scaleY.setRepeatCount(2);
                scaleY.start();

            }
        }
    }

    /**
     * gameId comes from the "game_id" extra, or from the default resource when the extra or the
     * extras are missing. Category and level come from the stored LevelProgress for that game,
     * falling back to "addition" when the category is null or empty and to level 1 when the level
     * is not positive.
     */
    private void readIntentExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            gameId = extras.getString("game_id", getString(R.string.game_id_match_expression));
        } else {
            gameId = getString(R.string.game_id_match_expression);
        }
        progressStore = new ProgressStore(this, gameId);
        levelRepository = new LevelProgressRepository(this);
        levelProgress = levelRepository.getProgress(gameId);
        operationType = levelProgress.getCategoryKey();
        level = levelProgress.getLevel();
        if (operationType == null || operationType.isEmpty()) {
            operationType = levelProgress.getCategoryKey();
            if (operationType == null || operationType.isEmpty()) operationType = "addition";
        }
        if (level <= 0) {
            level = levelProgress.getLevel();
            if (level <= 0) level = 1;
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        timerView = findViewById(R.id.tv_timer);
        scoreView = findViewById(R.id.tv_score);
        solvedView = findViewById(R.id.tv_solved);
        accuracyView = findViewById(R.id.tv_accuracy);
        attemptsView = findViewById(R.id.tv_attempts);
        progressBar = findViewById(R.id.progress_bar);
        expressionContainer = findViewById(R.id.ll_expressions);
        valueContainer = findViewById(R.id.ll_values);
        buttonHint = findViewById(R.id.btn_hint);
        buttonStats = findViewById(R.id.btn_stats);
        connectionLines = findViewById(R.id.connection_lines);
        buttonPause = findViewById(R.id.btn_pause);
        buttonReset = findViewById(R.id.btn_reset);
        buttonResult = findViewById(R.id.btn_result);
        buttonExit = findViewById(R.id.btn_exit);
    }

    /**
     * A tap on an already matched expression is refused. Otherwise the earlier selection is
     * cleared and restyled first, so at most one expression carries the blue selected border.
     */
    private void onExpressionClicked(TextView view, int index) {
        if (!roundActive || paused) return;

        if (matchedPairs.containsKey(index)) {
            Toast.makeText(this, getString(R.string.expression_already_matched), Toast.LENGTH_SHORT).show();
            return;
        }

        clearSelection();
        selectedExpression = view;
        selectedIndex = index;
        applySelectionStyle(view, true, false);
        Toast.makeText(this, getString(R.string.select_value_hint), Toast.LENGTH_SHORT).show();
    }

    /**
     * Acts only when an expression is selected and the tapped value is still free. The selection
     * is cleared afterwards whether the match was right or wrong, so each try needs a fresh
     * expression tap.
     */
    private void onValueClicked(TextView view, int index) {
        if (!roundActive || paused) return;

        if (selectedExpression == null) {
            Toast.makeText(this, getString(R.string.select_expression_first), Toast.LENGTH_SHORT).show();
            return;
        }

        if (matchedPairs.containsValue(index)) {
            Toast.makeText(this, getString(R.string.value_already_matched), Toast.LENGTH_SHORT).show();
            return;
        }

        // Match against the most recently selected expression
        attemptMatch(selectedIndex, index, selectedExpression, view);
        clearSelection();
    }

    /**
     * Acts as a toggle. The first call stamps pauseStartMillis, cancels the timer (remainingMillis
     * keeps its last ticked value), dims and disables the tiles, and shows the base activity's
     * exit dialog with resumeGame as its callback. A call while already paused resumes instead.
     */
    private void pauseGame() {
        if (!paused) {
            paused = true;
            pauseStartMillis = System.currentTimeMillis();

            // Game behavioral pause
            onGamePaused();

            if (countDownTimer != null) countDownTimer.cancel();
            disableControls();

            runImmediately(() -> showExitDialog(this::resumeGame));
        } else {
            resumeGame();
        }
    }

    /**
     * Adds the paused span to pausedTotalMillis; for example, pausing at 10,000 and resuming at
     * 14,500 adds 4,500 ms. The countdown restarts from remainingMillis through startCountdown,
     * which cancels any old timer; when no time is left, no timer is started.
     */
    private void resumeGame() {
        if (!paused) return;
        paused = false;
        long now = System.currentTimeMillis();
        pausedTotalMillis += (now - pauseStartMillis);

        // Notify BaseGameActivity that the game is resumed
        onGameResumed();

        // Resume UI / timer
        enableControls();
        if (remainingMillis > 0) startCountdown();
        Toast.makeText(this, getString(R.string.game_resumed_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Red stroke for a wrong pick; attemptMatch puts the normal value style back one second later.
     */
    private void applyErrorBorder(TextView valueView, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.any));
        shape.setCornerRadius(12);
        shape.setStroke(4, borderColor);

        valueView.setBackground(shape);
    }

    /**
     * A listener is attached only to buttons that were found, so a missing button is simply left
     * inert.
     */
    private void setupClickListeners() {
        if (buttonPause != null) buttonPause.setOnClickListener(v -> pauseGame());
        if (buttonReset != null) buttonReset.setOnClickListener(v -> showResetDialog());
        if (buttonResult != null) buttonResult.setOnClickListener(v -> showResultDialog());
        if (buttonExit != null) buttonExit.setOnClickListener(v -> confirmExit());
        if (buttonHint != null) buttonHint.setOnClickListener(v -> showHint());
        if (buttonStats != null) buttonStats.setOnClickListener(v -> showStatsDialog());
        if (buttonFinish != null) buttonFinish.setOnClickListener(v -> checkFinish());
    }

    private void prepareUi() {
    }

    /**
     * Horizontal shake whose offsets shrink from 25 to 6 pixels and end at 0, so the tile settles
     * in place after 500 ms.
     */
    private void shakeView(View view) {
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(500);
        shake.start();
    }

    /**
     * Time used is the limit minus the time left; for example, 120,000 − 45,000 gives 75,000 ms,
     * shown as 1 minute 15 seconds. Accuracy is the integer percentage of correct tries: 3 of 4
     * gives 75, and it is 100 before any try.
     */
    private void showResultDialog() {
        long timeUsed = timeLimitMillis - remainingMillis;
        int accuracy = attempts > 0 ? (correctCount * 100 / attempts) : 100;

        String msg = getString(R.string.result_dialog_message,
                level, getLevelTitle(),
                solvedCount, expressions.size(),
                score, accuracy,
                formatDuration(timeUsed), formatDuration(remainingMillis),
                attempts);

        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.result_dialog_title))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.btn_continue), (d, w) -> d.dismiss())
                .setNeutralButton(getString(R.string.reset), (d, w) -> {
                    d.dismiss();
                    showResetDialog();
                })
                .show();
    }

    /**
     * hintCount rises on every accepted call, before the search, and later reaches
     * RewardCalculator along with whether it stayed zero. Only the first expression not in
     * matchedPairs is hinted, and its result is computed from its text rather than taken from the
     * puzzle answers.
     */
    private void showHint() {
        if (!roundActive || paused) return;
        hintCount++;
        // find first unsolved expression
        for (int i = 0; i < expressions.size(); i++) {
            if (!matchedPairs.containsKey(i)) {
                ExpressionItem ei = expressions.get(i);
                String expressionResult = evaluateExpression(ei.text);

                pulseMatchingValues(expressionResult);

                Toast.makeText(this,
                        getString(R.string.hint_show_value,
                                ei.text,
                                expressionResult),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * Disables every tile, visible or not, so taps are ignored while paused; the containers dim to
     * 0.3 alpha.
     */
    private void disableControls() {
        // Dim containers
        expressionContainer.setAlpha(0.3f);
        valueContainer.setAlpha(0.3f);
        connectionLines.setAlpha(0.3f);

        // Disable all expression tiles
        for (int i = 0; i < expressionContainer.getChildCount(); i++) {
            View child = expressionContainer.getChildAt(i);
            child.setEnabled(false);
        }

        // Disable all value tiles
        for (int i = 0; i < valueContainer.getChildCount(); i++) {
            View child = valueContainer.getChildAt(i);
            child.setEnabled(false);
        }

        // Disable action buttons (buttonPause stays active)
        if (buttonHint != null) buttonHint.setEnabled(false);
        if (buttonStats != null) buttonStats.setEnabled(false);
    }

    /**
     * Confirming clears stored progress for levels 1 through 20 of the current category, sets
     * level to 1 and then calls the base activity's onRestartRequested.
     */
    private void showRestartDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.restart_all_title))
                .setMessage(getString(R.string.restart_all_message,getLevelTitle()))
                .setPositiveButton(getString(R.string.restart_all_confirm), (dialog, which) -> {
                    for (int i = 1; i <= 20; i++) {
                        progressStore.resetLevel(operationType, i);
                    }
                    Toast.makeText(this, getString(R.string.progress_reset), Toast.LENGTH_SHORT).show();
                    level = 1;

                    onRestartRequested();
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }



    /**
     * Only the positive button restarts; cancelling just closes the dialog, and nothing here
     * pauses the timer while it is open.
     */
    private void showResetDialog() {
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.reset_dialog_title))
                .setMessage(getString(R.string.reset_dialog_message))
                .setPositiveButton(getString(R.string.reset_dialog_restart), (dialog, which) -> {
                    dialog.dismiss();
                    onRestartRequested();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }


    /**
     * The summary covers as many levels as MatchLevel.levelCountFor reports for the category; the
     * completed count and best score come from it, and the label comes from progressStore.
     */
    private void showStatsDialog() {
        ProgressStore.ProgressSummary summary = progressStore.getSummary(MatchLevel.levelCountFor(operationType));
        String message = getString(R.string.stats_dialog_message,
                getLevelTitle(),
                progressStore.getProgressLabel(),
                level,
                summary.completed,
                summary.bestScore);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.stats_dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.close_dialog), null)
                .setNegativeButton(getString(R.string.menu_restart_all), (d,w) -> showRestartDialog())
                .show();
    }

    /**
     * Cancels any running timer before building a new one from remainingMillis, so a resume never
     * leaves two timers ticking. Ticks that arrive while paused are ignored; onFinish sets the
     * time to zero and ends the round as a failure.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!paused) {
                    remainingMillis = millisUntilFinished;
                    updateTimerText();
                }
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                updateTimerText();
                finishRound(false);
            }
        }.start();
    }


    /**
     * Styles expression tiles in three states: when matched, a green 4 px stroke with no fill set;
     * when selected, the fill plus a blue 4 px stroke; otherwise, the fill plus a transparent 2 px
     * stroke.
     */
    private void applySelectionStyle(TextView view, boolean selected, boolean matched) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(12);

        if (matched) {
            // Matched state - green border with no background change
            shape.setStroke(4, getResources().getColor(R.color.success_green));
        } else if (selected) {
            // Selected state - blue border
            shape.setColor(getResources().getColor(R.color.any));
            shape.setStroke(4, getResources().getColor(R.color.primary_blue));
        } else {
            // Normal state - no visible border
            shape.setColor(getResources().getColor(R.color.any));
            shape.setStroke(2, Color.TRANSPARENT);
        }

        view.setBackground(shape);
    }
    private void updateTitle() {
        // Combines the level number with the category's display name.
        String title = getString(R.string.level_title_format, level, getLevelTitle());
        titleView.setText(title);
    }


    private void updateTimerText() {
        // 125,000 ms shows as 2 minutes 5 seconds.
        int minutes = (int) (remainingMillis / 60000);
        int seconds = (int) ((remainingMillis % 60000) / 1000);
        timerView.setText(getString(R.string.timer_format, minutes, seconds));
    }

    /**
     * Package-private so MatchAnimationListener can refresh it. Returns early until expressions
     * exist, which also keeps the progress division from dividing by zero. Progress uses integer
     * math: 2 of 6 solved gives 33.
     */
    final void updateStats() {
        if (expressions == null || expressions.isEmpty()) return;

        solvedView.setText(getString(R.string.solved_format, solvedCount, expressions.size()));
        scoreView.setText(getString(R.string.score_format, score));

        int accuracy = attempts > 0 ? (correctCount * 100 / attempts) : 100;
        accuracyView.setText(getString(R.string.accuracy_format, accuracy));
        attemptsView.setText(getString(R.string.attempts_format, attempts));

        int progress = solvedCount * 100 / expressions.size();
        progressBar.setProgress(progress);
    }


    /**
     * Styles value tiles with the same three states as applySelectionStyle uses for expression
     * tiles.
     */
    private void applyTileStyle(TextView view, boolean selected, boolean matched) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12);

        if (matched) {
            drawable.setStroke(4, getResources().getColor(R.color.success_green));
        } else if (selected) {
            drawable.setColor(getResources().getColor(R.color.any));
            drawable.setStroke(4, getResources().getColor(R.color.primary_blue));
        } else {
            drawable.setColor(getResources().getColor(R.color.any));
            drawable.setStroke(2, Color.TRANSPARENT);
        }

        view.setBackground(drawable);
    }



    /**
     * Compares answers and offered values as strings from Number.toString. For each answer with no
     * equal string among the values, it appends that number to the puzzle values and appends a
     * ValueItem with the next index to valueItems, so populateValues shows one extra tile at the
     * end. It runs after valueItems is built so the new index follows the existing ones.
     */
    private void validateValues(PuzzleData pd) {
        // Collect both lists as strings
        List<String> correctValues = new ArrayList<>();
        for (Number n : pd.getAnswers()) {
            correctValues.add(n.toString());
        }

        List<String> shuffledValues = new ArrayList<>();
        for (Number n : pd.getValues()) {
            shuffledValues.add(n.toString());
        }

        // Debug
        System.out.println("=== Validation Check ===");
        System.out.println("Correct values needed: " + correctValues);
        System.out.println("Shuffled values available: " + shuffledValues);

        // Check each correct value exists in shuffled list
        for (int i = 0; i < correctValues.size(); i++) {
            String needed = correctValues.get(i);
            if (!shuffledValues.contains(needed)) {
                System.err.println("CRITICAL ERROR: Expression " + i +
                        " (" + pd.getExpressions().get(i) + " = " + needed +
                        ") has NO matching value in shuffled list!");
                // Emergency fix - add the value
                pd.getValues().add(Double.parseDouble(needed));
                valueItems.add(new ValueItem(valueItems.size(), formatNumber(Double.parseDouble(needed))));
                System.out.println("Emergency fix: Added missing value " + needed);
            } else {
                System.out.println("✓ Expression " + i + " value " + needed + " found");
            }
        }
        System.out.println("========================");
    }

    /**
     * Both tiles fade, shrink to 0.3 and tilt 15 degrees together over 600 ms while the connection
     * line fades. MatchAnimationListener then hides the tiles and reopens or ends the round.
     */
    private void animateMatchedPair(final TextView expressionView, final TextView valueView,
                                    final int expressionIndex, final int valueIndex) {
        // Create fade-out animations for both views
        AnimatorSet expressionFade = createFadeAnimator(expressionView);
        AnimatorSet valueFade = createFadeAnimator(valueView);

        // Fade out the connection line with both views
        connectionLines.fadeConnection(expressionView, valueView);

        // Combine all animations
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(expressionFade, valueFade);

        animatorSet.addListener(new MatchAnimationListener(this, expressionView, valueView));

        animatorSet.start();
    }

    /**
     * Rewrites ×, ÷, ² and √ into *, /, ^2 and sqrt before parsing, then formats the result with
     * formatNumber so it can be compared with tile text; for example, "6 × 7" becomes "6 * 7" and
     * yields "42". Any exception returns "0", which then equals only a tile showing 0.
     */
    private String evaluateExpression(String expression) {
        try {
            // Clean the expression: trim and replace symbols
            expression = expression.trim()
                    .replace("×", "*")
                    .replace("÷", "/")
                    .replace("²", "^2")   // squares
                    .replace("√", "sqrt");

            ExpressionParser parser = new ExpressionParser(expression);
            double result = parser.parse().evaluate();

            // Format result
            return formatNumber(result);
        } catch (Exception e) {
            System.err.println("Error calculating expression: " + expression + " - " + e.getMessage());
            return "0"; // fallback
        }
    }

    /**
     * Ends the round as a success only when every expression is solved; otherwise it only shows a
     * toast.
     */
    private void checkFinish() {
        if (solvedCount == expressions.size()) {
            finishRound(true);
        } else {
            Toast.makeText(this, getString(R.string.check_finish_incomplete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relies on the Integer index tag set by createExpressionView. A matched tile keeps its green
     * style, and any other tile returns to normal.
     */
    private void clearSelection() {
        if (selectedExpression != null) {
            int idx = (int) selectedExpression.getTag();
            boolean isMatched = matchedPairs.containsKey(idx);
            applySelectionStyle(selectedExpression, false, isMatched);
        }
        selectedExpression = null;
        selectedIndex = -1;
    }

    /**
     * "Yes" finishes the activity; "No" resumes only if the game was paused.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.exit_confirm_title))
                .setMessage(getString(R.string.exit_confirm_message))
                .setPositiveButton(getString(R.string.exit_confirm_yes), (d, w) -> finish())
                .setNegativeButton(getString(R.string.exit_confirm_no), (d, w) -> {
                    if (paused) resumeGame();
                })
                .show();
    }

    /**
     * The back key goes through the same confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Leaving the screen pauses the game so the countdown stops. While roundActive is false, such
     * as during a match animation or after the round ended, nothing is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (roundActive && !paused) {
            pauseGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancelling the timer here keeps onFinish from calling finishRound after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        roundActive = false;
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }


    /**
     * All four animators share the 600 ms duration so they end together and the set finishes as
     * one.
     */
    private AnimatorSet createFadeAnimator(View view) {
        // Fade out and scale down animation
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(600);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f);
        scaleX.setDuration(600);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f);
        scaleY.setDuration(600);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f, 15f);
        rotate.setDuration(600);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(fadeOut, scaleX, scaleY, rotate);
        return set;
    }


    /**
     * The click listener captures the index, and the tag stores the same index so clearSelection
     * can look it up. Sizes, margins and padding are raw pixel values.
     */
    private TextView createExpressionView(final ExpressionItem item, final int index) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 8, 0, 8);
        tv.setLayoutParams(params);
        tv.setText(item.text);
        tv.setTextColor(getResources().getColor(R.color.text_primary));
        tv.setTextSize(16);
        tv.setPadding(24, 24, 24, 24);
        tv.setGravity(Gravity.CENTER);
        applySelectionStyle(tv, false, false);

        tv.setOnClickListener(v -> onExpressionClicked(tv, index));
        tv.setTag(index);

        return tv;
    }

    /**
     * Tile i in the container stands for expressions.get(i), which the matchedPairs keys rely on.
     */
    private void populateExpressions() {
        expressionContainer.removeAllViews();
        for (int i = 0; i < expressions.size(); i++) {
            TextView expressionView = createExpressionView(expressions.get(i), i);
            expressionContainer.addView(expressionView);
        }
    }

    /**
     * A value tile's index equals its position in valueItems and in valueContainer, which
     * pulseMatchingValues and the matchedPairs values rely on.
     */
    private TextView createValueView(final ValueItem item, final int index) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 8, 0, 8);
        tv.setLayoutParams(params);
        tv.setText(item.value);
        tv.setTextColor(getResources().getColor(R.color.text_primary));
        tv.setTextSize(16);
        tv.setPadding(24, 24, 24, 24);
        tv.setGravity(Gravity.CENTER);
        applyTileStyle(tv, false, false);

        tv.setOnClickListener(v -> onValueClicked(tv, index));
        tv.setTag(index);

        return tv;
    }

    private void populateValues() {
        valueContainer.removeAllViews();
        for (int i = 0; i < valueItems.size(); i++) {
            TextView valueView = createValueView(valueItems.get(i), i);
            valueContainer.addView(valueView);
        }
    }

    /**
     * Package-private for MatchAnimationListener. Clearing roundActive blocks further taps, and
     * finishLevel is passed as the callback of the base activity's interstitial ad step.
     */
    final void finishRound(boolean success) {
        roundActive = false;

        // Session ended
        onGameEnded();

        showInterstitialAd(() -> finishLevel(success));

    }

    /**
     * Whole numbers print without decimals and others with two: 4.0 gives "4", 2.5 gives "2.50"
     * and 1/3 gives "0.33". String.format uses the default locale's decimal separator; expression
     * results and value tiles both pass through here, so they stay comparable.
     */
    private String formatNumber(double num) {
        if (num == (int) num) {
            return String.valueOf((int) num);
        }
        return String.format("%.2f", num);
    }

    /**
     * For example, 3,725,000 ms is 3,725 s, which gives 1 hour, 2 minutes and 5 seconds and uses
     * the hours format; below one hour, the minutes format is used.
     */
    private String formatDuration(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / 1000) / 60) % 60;
        int hours = (int) ((millis / 1000) / 3600);

        if (hours > 0) {
            return getString(R.string.duration_hours_format, hours, minutes, seconds);
        } else {
            return getString(R.string.duration_minutes_format, minutes, seconds);
        }
    }

    /**
     * Does nothing without a puzzle. Rebuilds the expression and value lists in the puzzle's
     * order, and then validateValues may append missing values. The printout reads getAnswers at
     * each expression position, so the puzzle must supply an answer for every expression.
     */
    private void  applyPuzzle(PuzzleLoadResult result) {
        PuzzleData pd = result.getPuzzle();
        if (pd != null) {
            expressions.clear();
            valueItems.clear();
            expressionToValueMap.clear();

            // Add expressions and values
            for (int i = 0; i < pd.getExpressions().size(); i++) {
                String expr = pd.getExpressions().get(i);
                expressions.add(new ExpressionItem(i, expr));
            }

            for (int i = 0; i < pd.getValues().size(); i++) {
                valueItems.add(new ValueItem(i, formatNumber(pd.getValues().get(i))));
            }

            // CRITICAL: Validate all values exist
            validateValues(pd);

            // Create the mapping - expression[i] maps to value[i]
            for (int i = 0; i < pd.getExpressions().size(); i++) {
                expressionToValueMap.put(i, i);
            }

            // Debug - print what we have
            System.out.println("=== Match Expression Debug Info ===");
            for (int i = 0; i < expressions.size(); i++) {
                ExpressionItem expr = expressions.get(i);
                String correctAnswer = pd.getAnswers().get(i).toString();
                System.out.println("Expression " + i + ": " + expr.text + " = " + correctAnswer);
            }
            System.out.println("Available values: " + pd.getValues());
            System.out.println("===================================");
        }
    }
    private String getLevelTitle() {
        return GameCategory.getDisplayName(this, operationType);
    }
    private String getLevelLabel() {
        return getString(R.string.level_label_format, level);
    }
    /**
     * Scales the LevelScores ratio to a percentage; 0.75 gives 75.0.
     */
    private double getProgressPercent() {
        return scoreTracker.getRatio() * 100.0;
    }

    // Public Data Classes
    public static class ExpressionItem {
        /**
         * Position in expressions, equal to the tile's tag and to the matchedPairs key.
         */
        int index;
        /**
         * Shown on the tile and evaluated by evaluateExpression to judge a match.
         */
        String text;

        public ExpressionItem(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    public static class ValueItem {
        int index;
        /**
         * Already formatted by formatNumber and compared directly with the evaluated expression
         * result.
         */
        String value;

        public ValueItem(int index, String value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * attempts rises before the checks for used pairs; onValueClicked already filters both cases,
     * so on that path every call counts as a real try. A correct match adds
     * LevelScores.pointsFor(category, level) to the score, records the pair and blocks input. A
     * wrong match costs 10 points, floored at 0, so a score of 5 drops to 0.
     */
    private void attemptMatch(int expressionIndex, int valueIndex, TextView expressionView, TextView valueView) {
        attempts++;

        ValueItem vi = valueItems.get(valueIndex);
        String droppedValue = vi.value;

        // Get the expression text
        ExpressionItem ei = expressions.get(expressionIndex);
        String expressionText = ei.text;

        // Calculate the expected result of the expression
        String expectedResult = evaluateExpression(expressionText);

        System.out.println("=== Match Attempt Debug ===");
        System.out.println("Expression " + expressionIndex + ": " + expressionText);
        System.out.println("Expected result: " + expectedResult);
        System.out.println("Dropped value: " + droppedValue);
        System.out.println("Match result: " + droppedValue.equals(expectedResult));
        System.out.println("===========================");

        // Check if already matched
        if (matchedPairs.containsKey(expressionIndex)) {
            Toast.makeText(this, getString(R.string.expression_already_matched), Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if value already used
        if (matchedPairs.containsValue(valueIndex)) {
            Toast.makeText(this, getString(R.string.value_already_used), Toast.LENGTH_SHORT).show();
            return;
        }

        // An expression tried once with a wrong value is already in the set, so solving it later
        // does not count as a first try.
        boolean wasFirstAttempt = !solvedExpressions.contains(expressionIndex);
        solvedExpressions.add(expressionIndex);

        // Compare the dropped value with the calculated result
        boolean isCorrect = droppedValue.equals(expectedResult);

        int points = LevelScores.pointsFor(operationType, level);

        if (isCorrect) {
            correctCount++;
            matchedPairs.put(expressionIndex, valueIndex);
            solvedCount++;
            score += points;
            if (wasFirstAttempt) {
                firstTryCount++;
                System.out.println("Perfect match! Expression " + expressionIndex + " solved on first try");
            }
            // Input stays blocked through the 800 ms delay and the 600 ms fade, until
            // MatchAnimationListener reopens it or finishes the round.
            roundActive = false;

            applySelectionStyle(expressionView, false, true);
            applyTileStyle(valueView, false, true);
            connectionLines.drawConnection(expressionView, valueView);

            // Add a small delay before animating match
            new Handler().postDelayed(() -> {
                animateMatchedPair(expressionView, valueView, expressionIndex, valueIndex);
            }, 800);

        } else {
            wrongCount++;
            score = Math.max(0, score - 10);  // Penalty for wrong answer

            // Shake animation + error style
            applyErrorBorder(valueView, getResources().getColor(R.color.error_red));
            shakeView(valueView);

            // Restore after 1s
            new Handler().postDelayed(() -> applyTileStyle(valueView, false, false), 1000);

            Toast.makeText(this, getString(R.string.wrong_answer_toast,
                    expressionText, expectedResult, droppedValue), Toast.LENGTH_LONG).show();
        }

        updateStats();
    }

    /**
     * Starts a level from scratch: new collections, zeroed counters, a new LevelScores for the
     * current category and level, and the puzzle it loads. onPuzzleLoaded builds tiles and starts
     * the round only when a puzzle came back; otherwise roundActive stays false and no timer runs.
     */
    protected void resetState() {
        expressions = new ArrayList<>();
        valueItems = new ArrayList<>();
        expressionToValueMap = new HashMap<>();
        matchedPairs = new HashMap<>();

        firstTryCount = 0;
        hintCount = 0;
        wrongCount = 0;
        solvedExpressions = new HashSet<>();

        solvedCount = 0;
        score = 0;
        attempts = 0;
        correctCount = 0;

        paused = false;
        pausedTotalMillis = 0;

        createScoreTracker();

        PuzzleLoadResult result = scoreTracker.loadPuzzle();
        // The loaded time limit replaces both the limit and the time left, so time used is
        // measured against it.
        remainingMillis = timeLimitMillis = result.getTimeLimitMillis();

        onPuzzleLoaded(result);
        updateTitle();
        updateStats();
        onLevelStarted(level);
    }

    /**
     * Looks up the category from operationType and builds the tracker with that category's
     * operation key and the current level.
     */
    protected void createScoreTracker() {

        GameCategory category = GameCategory.forKey(operationType);
        scoreTracker = new LevelScores(this, category.getOperationKey(), level);

    }

    /**
     * Order matters: the data is filled first, then the tile views that read it, then beginRound,
     * which opens input and starts the timer.
     */
    public void onPuzzleLoaded(PuzzleLoadResult result) {
        if (result.getPuzzle() != null) {
            applyPuzzle(result);
            populateExpressions();
            populateValues();
            beginRound();
        }

    }

    /**
     * Cancels the timer, then on success adds 100 plus 2 points per whole second left: 45,500 ms
     * left adds 100 + 45 × 2 = 190. Counts, time taken, hints and whether no hint was used go to
     * RewardCalculator for coins. The result is saved for the category, the level is reported
     * completed when the result unlocks the next one, and the completion screen opens before this
     * activity finishes.
     */
    protected void finishLevel(boolean success) {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        if (success) {
            score = score + 100 + (int)(remainingMillis / 1000) * 2;
        }
        long timeTaken = timeLimitMillis - remainingMillis;

        coins = RewardCalculator.calculate(this, correctCount, expressions.size(), timeTaken,
                operationType, level, wrongCount, firstTryCount, hintCount, hintCount == 0);


        int accuracy = attempts > 0 ? (correctCount * 100 / attempts) : 100;

        GameResult result = new GameResult(
                level, getLevelLabel(), success,
                score, accuracy,
                timeTaken, correctCount, expressions.size(),
                firstTryCount, getProgressPercent(),
                startTimeMillis, false, 1, hintCount, 0, coins
        );

        if (result.unlocksNextLevel()) {
            onLevelCompleted(level);
        }


        progressStore.saveResult(result, operationType);


        frequencyManager.recordLevel(getGameId(), level);

        MatchExpressionGameCompletionActivity.start(this, gameId, operationType, level,
                result, getLevelLabel());
        finish();
    }

    /**
     * Input opens before the timer starts. startRoundTimer does not cancel an earlier timer, so
     * none may still be running here, as in onCreate or after restartGame has nulled it.
     */
    protected void beginRound() {
        roundActive = true;
        startRoundTimer();
    }

    /**
     * Stops and drops the timer first, because the later startRoundTimer call does not cancel an
     * old one. It then clears the selection while matchedPairs is still usable, wipes the drawn
     * lines, re-enables the tiles, reports a new game start and lets resetState reload the puzzle
     * and start a fresh countdown.
     */
    @Override
    protected void restartGame() {
        // 1) Stop timer completely
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 2) Clear all in-progress data
        matchedPairs.clear();              // resets matched pairs
        solvedCount = 0;
        score = 0;
        attempts = 0;
        correctCount = 0;
        hintCount = 0;
        firstTryCount = 0;
        wrongCount = 0;
        solvedExpressions.clear();
        roundActive = false;
        paused = false;

        // 3) Reset UI selection
        clearSelection();

        // 4) Reset timing (session + pause)
        sessionStartMillis = System.currentTimeMillis();
        pausedTotalMillis = 0;

        // 5) Clear connection lines and views
        if (connectionLines != null) connectionLines.clearConnections();
        enableControls(); // brings back views/buttons

        onGameStarted();

        // 6) Reset game state
        resetState();

        // 7) Inform user
        Toast.makeText(this, getString(R.string.game_restarted_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean isBannerEnabledForGame() {
        return false;
    }


    /**
     * Uses the same tick and finish handling as startCountdown, but creates the timer without
     * cancelling a previous one.
     */
    protected void startRoundTimer() {
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long ms) {
                if (!paused) {
                    remainingMillis = ms;
                    updateTimerText();
                }
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                updateTimerText();
                finishRound(false);
            }
        };
        countDownTimer.start();
    }
}
