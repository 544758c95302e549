/*
 * Runs one timed memory-matching round: it lays out a grid of face-down cards, lets the player
 * reveal two at a time, scores matched pairs, and ends the round on the last match or when the
 * clock runs out. Cards come from a GameBoard built for the category, level index and difficulty
 * read from the launching intent. A tap goes to onCardClicked, which waits half a second and then
 * calls resolveTurn, which branches to onMatchFound or onNoMatch. The selection fields,
 * inputLocked, paused and gameRunning are shared by the tap, hint, pause and timer paths. A
 * finished round goes through endGame, an interstitial, then finishLevel, which saves the result
 * and opens the completion screen.
 */
package com.obremex.mathstricks.game.activity.memory;

import app.game.BaseGameActivity;

import board.CardDeck;
import board.GameBoard;
import progress.ProgressStore;
import model.GameResult;
import repository.LevelProgressRepository;
import model.GameCategory;
import model.MemoryCategory;
import model.LevelProgress;
import config.BoardSettings;

import com.obremex.mathstricks.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and cards are kept in parallel lists: cardViews.get(i) always displays cards.get(i), and
 * every click, hint and reset path relies on that index pairing.
 */
public class MemoryCardGameActivity extends BaseGameActivity {

    private String categoryKey;
    private MemoryCategory category;
    /**
     * Zero-based level index taken from the intent; level is this plus one, and it is also what
     * the base-class level and play-frequency hooks receive.
     */
    private int selectedRange;
    /**
     * Used as an index into BoardSettings.cardCounts and BoardSettings.timeLimits, so it must be
     * within those arrays; buildGrid maps 0 and 1 to smaller grids and any other value to the 4x4
     * layout.
     */
    private int difficulty;
    private int clearedLevel;     // Cleared level (starts at 1)
    private GameBoard levelBoard;
    /**
     * Milliseconds, since it is passed straight to CountDownTimer; remainingTime is overwritten on
     * each tick and frozen while paused.
     */
    private long totalTime;       // Total time for level
    private long remainingTime;   // Remaining time
    private int totalPairs;       // Number of card pairs
    private List<CardDeck.Card> cards;
    private List<CardView> cardViews;
    /**
     * Null means no card is selected for that slot; firstPos and secondPos hold the matching view
     * index, or -1 when empty.
     */
    private CardDeck.Card firstCard;
    private CardDeck.Card secondCard;
    private CountDownTimer countDownTimer;
    private TextView titleView;
    private TextView timerView;
    private TextView scoreView;
    private TextView matchesView;
    private TextView attemptsView;
    private ProgressBar progressBar;
    private GridLayout cardGrid;
    private ImageButton pauseButton;
    private ImageButton resetButton;
    private ImageButton hintButton;
    private ImageButton infoButton;
    private ImageButton pauseButtonAlt;
    private ImageButton resetButtonAlt;
    private ImageButton statsButton;
    private ImageButton exitButton;
    private Bundle extras;
    private ProgressStore progressStore;
    private LevelProgressRepository levelProgressStore;
    private LevelProgress savedProgress;
    private int level;
    private int firstPos = -1;
    private int secondPos = -1;
    private int matchedPairs = 0;
    private int totalAttempts = 0;
    private int allowedAttempts = 0;  // Maximum attempts allowed
    private int totalScore = 0;
    private int starRating = 0;
    /**
     * Counts consecutive matches; onNoMatch sets it back to 0, and onMatchFound adds a bonus once
     * it reaches 3.
     */
    private int comboCount = 0;
    private boolean gameRunning = false;
    /**
     * Set from the second tap of a turn until resolveTurn runs, so a third card cannot be flipped
     * while a pair is being judged.
     */
    private boolean inputLocked = false;
    private boolean paused = false;
    /**
     * Milliseconds that a mismatched pair stays face up before flipping back.
     */
    private final int mismatchDelay = 1500;
    /**
     * Wall-clock time when the activity was created; it is passed to GameResult and does not feed
     * the elapsed-time figure.
     */
    private long startTime;
    private String gameId = "memory_card";

    /**
     * Pausing cancels the countdown so remainingTime keeps its last tick value, hides and disables
     * unmatched cards, and shows the pause dialog; calling this while already paused resumes at
     * once.
     */
    private void togglePause() {
        if (!paused) {
            paused = true;
            onGamePaused();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            disableBoard();
            // Resume once the pause screen is closed
            showPauseDialog(() -> runAfterPauseAd(this::resumeGame));
            return;
        }
        resumeGame();
    }

    /**
     * Does nothing unless paused, so the pause dialog and the exit dialog's cancel button can both
     * call it without starting two timers.
     */
    private void resumeGame() {
        if (paused) {
            paused = false;
            onGameResumed();
            // Brings back the card text that disableBoard replaced with the locked label and
            // re-enables clicks.
            resetCardViews();
            // At zero the countdown has already finished and ended the game, so no new timer is
            // started.
            if (remainingTime > 0) {
                restartTimer();
            }
            Toast.makeText(this, getString(R.string.toast_game_resumed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The column count is always 4 and only the row count follows difficulty, e.g. difficulty 1
     * gives 4 columns by 3 rows; the number of card views comes from BoardSettings.cardCounts, and
     * GridLayout wraps them by column count.
     */
    private void buildGrid() {

        // Dropping old views and starting a new list keeps the list order equal to the grid's
        // child order.
        cardGrid.removeAllViews();
        cardViews = new ArrayList<>();

        int columns;
        int rows;

        // Decide grid by difficulty (not card counts)
        switch (difficulty) {
            case 0:
                columns = 4;
                rows = 2;
                break;
            case 1:
                columns = 4;
                rows = 3;
                break;
            case 2:
            default:
                columns = 4;
                rows = 4;
                break;
        }

        cardGrid.setColumnCount(columns);
        cardGrid.setRowCount(rows);
        cardGrid.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
        cardGrid.setUseDefaultMargins(false);

        // One card view per card of this difficulty
        int cardsToCreate = BoardSettings.cardCounts[difficulty];

        // Index i becomes both the view's tag and the position its click handler passes to
        // onCardClicked.
        for (int i = 0; i < cardsToCreate; i++) {
            CardView card = createCardView(i);
            cardGrid.addView(card);
            cardViews.add(card);
        }
    }

    /**
     * Each button is wired only if findViewById found it, since a layout without that id yields
     * null.
     */
    private void setupPrimaryButtons() {

        if (pauseButton != null) {
            pauseButton.setOnClickListener(v -> togglePause());
        }

        if (resetButton != null) {
            resetButton.setOnClickListener(v -> confirmRestart());
        }

        if (hintButton != null) {
            hintButton.setOnClickListener(v -> revealHint());
        }

        if (infoButton != null) {
            infoButton.setOnClickListener(v -> showInfoDialog());
        }
    }

    /**
     * Setting a listener again on the same view replaces the earlier one, so the hint and info
     * buttons end up with equivalent handlers to those from setupPrimaryButtons.
     */
    private void setupAltButtons() {
        if (pauseButtonAlt != null) {
            pauseButtonAlt.setOnClickListener(v -> togglePause());
        }

        if (resetButtonAlt != null) {
            resetButtonAlt.setOnClickListener(v -> confirmRestart());
        }
        if (statsButton != null) {
            statsButton.setOnClickListener(v -> showGameStatsDialog());
        }
        if (exitButton != null) {
            exitButton.setOnClickListener(v -> confirmExit());
        }

        if (hintButton != null) {
            hintButton.setOnClickListener(v -> revealHint());
        }

        if (infoButton != null) {
            infoButton.setOnClickListener(v -> showInfoDialog());
        }
    }

    /**
     * Needs difficulty, categoryKey, selectedRange and clearedLevel from readIntentExtras and the
     * views from bindViews. With a card count of 12, totalPairs is 6.
     */
    private void initGame() {
        // Initialize constants based on difficulty
        totalPairs = BoardSettings.cardCounts[difficulty] / 2;
        totalTime = BoardSettings.timeLimits[difficulty];
        remainingTime = totalTime;
        paused = false;

        // The board supplies everything level-specific used later: allowed attempts, title, the
        // card snapshot, base points per match and the star calculation.
        levelBoard = GameBoard.create(
                this,
                categoryKey,
                selectedRange,
                difficulty,
                clearedLevel
        );

        // Max allowed attempts logic
        allowedAttempts = levelBoard.getAllowedAttempts();

        // Set title
        titleView.setText(getBoardTitle());

        // Build card grid
        buildGrid();

        // Load cards
        loadCards();

        // Initialize UI stats
        updateStats();
    }

    /**
     * Called only from finishLevel, so totalScore already includes the clear bonus; finish()
     * removes this activity so Back from the completion screen does not return to the ended board.
     */
    private void openCompletionScreen(boolean cleared) {
        Intent intent = new Intent(this, MemoryGameCompletionActivity.class);

        long timeTaken = elapsedTime();

        intent.putExtra("game_completed", cleared);
        intent.putExtra("category", category.key);
        intent.putExtra("selected_range", selectedRange);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("time_taken", timeTaken);
        intent.putExtra("total_score", totalScore);
        intent.putExtra("star_rating", starRating);
        intent.putExtra("matches_found", matchedPairs);
        intent.putExtra("total_attempts", totalAttempts);
        intent.putExtra("allowed_attempts", levelBoard.getAllowedAttempts());
        intent.putExtra("cleared_level", clearedLevel);


        startActivity(intent);
        finish();
    }

    /**
     * Accuracy is the integer percentage of attempts that produced a match, e.g. 3 matches in 4
     * attempts gives 75; with no attempts yet it shows 100.
     */
    private void showGameStatsDialog() {

        long timeUsedMs = elapsedTime();

        int accuracy = totalAttempts > 0
                ? (matchedPairs * 100) / totalAttempts
                : 100;

        String message = getString(
                R.string.game_stats_message,
                level,
                getCategoryName(),
                matchedPairs,
                totalPairs,
                totalScore,
                accuracy,
                formatTime(timeUsedMs),
                formatTime(remainingTime),
                totalAttempts
        );

        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.game_result_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), (d, w) -> d.dismiss())
                .setNeutralButton(
                        getString(R.string.btn_restart_game),
                        (d, w) -> {
                            d.dismiss();
                            confirmRestart();
                        }
                )
                .show();
    }

    /**
     * Scans pairs in index order and flashes only the first matching pair of cards that are
     * neither matched nor face up.
     */
    private void revealHint() {
        if (!gameRunning || matchedPairs == totalPairs) return;
        if (paused) return;

        for (int i = 0; i < cards.size(); i++) {

            CardDeck.Card card1 = cards.get(i);
            // Skipping face-up cards also keeps the player's current first selection out of the
            // hint.
            if (card1.matched || card1.revealed) continue;

            for (int j = i + 1; j < cards.size(); j++) {

                CardDeck.Card card2 = cards.get(j);
                if (card2.matched || card2.revealed) continue;

                if (card1.matches(card2)) {
                    // Highlight both cards temporarily
                    flashHintPair(i, j, card1, card2);

                    return; // show only ONE hint
                }
            }
        }
    }

    /**
     * Both cards are flipped face up, which marks them revealed so taps on them are ignored, and
     * after 2000 ms are flipped back unless either was matched in the meantime.
     */
    private void flashHintPair(int firstIndex, int secondIndex, CardDeck.Card first, CardDeck.Card second) {
        animateCard(cardViews.get(firstIndex), first, true);
        animateCard(cardViews.get(secondIndex), second, true);

        new Handler().postDelayed(() -> {
            // The index checks stop the delayed flip from touching views that are no longer in the
            // list.
            if (firstIndex < cardViews.size() && secondIndex < cardViews.size()
                    && !first.matched && !second.matched) {
                animateCard(cardViews.get(firstIndex), first, false);
                animateCard(cardViews.get(secondIndex), second, false);
            }
        }, 2000); // 2 seconds hint
    }

    /**
     * Only unmatched cards show the locked label and lose clicks; matched cards keep their face.
     * Card flags are left untouched so resetCardViews can restore the exact faces later.
     */
    private void disableBoard() {

        for (int i = 0; i < cardViews.size(); i++) {

            CardView view = cardViews.get(i);
            TextView tv = (TextView) view.getChildAt(0);
            CardDeck.Card card = cards.get(i);

            if (!card.matched) {
                tv.setText(getString(R.string.card_locked));
                view.setEnabled(false); // disables clicks
            }
        }

        cardGrid.setAlpha(0.3f);
        cardGrid.setEnabled(false);

        if (hintButton != null) hintButton.setEnabled(false);
        if (infoButton != null) infoButton.setEnabled(false);
    }

    /**
     * Clears stored progress for levels 1 through 20 of the current category, then restarts
     * through the base class with level set back to 1.
     */
    private void confirmResetProgress() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_reset_title))
                .setMessage(getString(R.string.dialog_reset_message, getCategoryName()))
                .setPositiveButton(getString(R.string.btn_reset), (dialog, which) -> {

                    // Reset levels 1 to 20
                    for (int i = 1; i <= 20; i++) {
                        progressStore.resetLevel(categoryKey, i);
                    }

                    Toast.makeText(this, getString(R.string.toast_progress_reset), Toast.LENGTH_SHORT).show();
                    this.level = 1;
                    onRestartRequested(); // starts fresh from level 1
                })
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show();
    }

    /**
     * Confirming hands control to the base class via onRestartRequested; cancelling only closes
     * the dialog.
     */
    private void confirmRestart() {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.dialog_restart_title))
                .setMessage(getString(R.string.dialog_restart_message))
                .setPositiveButton(getString(R.string.btn_restart), (dialog, which) -> {
                    dialog.dismiss();
                    onRestartRequested();
                })
                .setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * The summary covers as many levels as GameBoard.countLevels reports for this category; the
     * dialog also offers the path into confirmResetProgress.
     */
    private void showInfoDialog() {
        // Get overall progress summary for this category

        int totalLevels = GameBoard.countLevels(categoryKey);

        ProgressStore.ProgressSummary summary = progressStore.getSummary(totalLevels);

        String message = getString(
                R.string.info_dialog_message,
                getCategoryName(),
                progressStore.getTotalStars(),
                level,
                summary.levelsCompleted,
                summary.starsEarned
        );

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.info_dialog_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.info_dialog_ok), null)
                .setNegativeButton(getString(R.string.btn_reset_progress), (dialog, which) -> confirmResetProgress())
                .show();

    }

    /**
     * Setting gameRunning is what lets taps and hints through; the timer starts from
     * remainingTime, which initGame and restartGame set to totalTime.
     */
    private void beginGame(){
        // Start game logic
        gameRunning = true;
        onLevelStarted(selectedRange);
        startTimer();

    }

    /**
     * Ticks every second; ticks arriving while paused are ignored so remainingTime stays frozen.
     * Reaching zero counts as a loss through endGame(false).
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (paused) return;
                remainingTime = millisUntilFinished;
                updateTimerView();
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                updateTimerView();
                endGame(false);
            }
        }.start();
    }

    /**
     * Same timer as startTimer, but the old one is cancelled first and the new one starts from the
     * frozen remainingTime, so a resumed round continues where it stopped.
     */
    private void restartTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (paused) return;
                remainingTime = millisUntilFinished;
                updateTimerView();
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                updateTimerView();
                endGame(false);
            }
        }.start();
    }

    /**
     * For example, 125000 ms shows as 2 minutes and 5 seconds.
     */
    private void updateTimerView() {
        int min = (int) (remainingTime / 60000);
        int sec = (int) (remainingTime % 60000 / 1000);

        timerView.setText(getString(R.string.timer_format, min, sec));
    }

    /**
     * Refreshes the counters and progress bar from the current fields; e.g. 3 of 6 pairs sets the
     * bar to 50.
     */
    private void updateStats() {

        // ---- Matches ----
        matchesView.setText(
                getString(R.string.stat_matches, matchedPairs, totalPairs)
        );

        // ---- Attempts ----
        attemptsView.setText(
                getString(R.string.stat_attempts, totalAttempts, allowedAttempts)
        );

        // ---- Score ----
        scoreView.setText(
                getString(R.string.stat_score, totalScore)
        );

        // ---- Progress Bar ----
        float progressPercent = ((float) matchedPairs / totalPairs) * 100;
        progressBar.setProgress((int) progressPercent);
    }

    /**
     * Runs 500 ms after the second tap. On a match the selection is cleared here; on a mismatch
     * onNoMatch clears it itself. If the last pair was matched, endGame has already set
     * gameRunning false, so unlocking input does not reopen the board.
     */
    private void resolveTurn() {

        if (firstCard.matches(secondCard)) {

            // ===== MATCH =====
            onMatchFound();   // handles matchedPairs++, score, lock cards, etc.

            // Reset selection for next turn
            firstCard = null;
            secondCard = null;
            firstPos = -1;
            secondPos = -1;

        } else {

            // ===== NOT A MATCH =====
            onNoMatch();      // handles combo reset, delay, flip back, etc.
        }

        // Unlock input & refresh UI
        inputLocked = false;
        updateStats();
    }

    /**
     * Back always asks for confirmation instead of leaving straight away.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Cancelling resumes a paused game, because the board stays disabled until resumeGame runs.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(getString(R.string.dialog_exit_title))
                .setMessage(getString(R.string.dialog_exit_message))
                .setPositiveButton(getString(R.string.btn_exit), (dialog, which) -> {
                    finish(); // proceed with exit
                })
                .setNegativeButton(getString(R.string.dialog_exit_cancel), (dialog, which) -> {
                    if (paused) resumeGame();
                })
                .show();
    }

    /**
     * The size assumes 4 columns and is clamped to 60-100 dp. For a 1080 px wide screen at density
     * 3: padding 96, margins 3 x 48, (1080 - 96 - 144) / 4 = 210 px, inside the 180-300 px bounds.
     */
    private CardView createCardView(int index) {
        CardView card = new CardView(this);
        int widthPx = getResources().getDisplayMetrics().widthPixels;
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        int columns = 4;
        int cardSize = (widthPx - padding - margin * 3) / columns;

        int maxSize = (int) (100 * getResources().getDisplayMetrics().density); // max 100dp
        int minSize = (int) (60 * getResources().getDisplayMetrics().density);  // min 60dp
        cardSize = Math.max(minSize, Math.min(maxSize, cardSize));

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = cardSize;
        params.height = cardSize;
        // These margins are raw pixels, unlike the dp-based sizes above.
        params.setMargins(4, 4, 4, 4);

        card.setLayoutParams(params);
        card.setCardBackgroundColor(getResources().getColor(android.R.color.darker_gray));
        card.setCardElevation(8);
        card.setRadius(12);
        card.setClickable(true);
        card.setFocusable(true);

        TextView textView = new TextView(this);
        textView.setText(getString(R.string.card_hidden));
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        card.addView(textView);
        card.setTag(index);
        card.setOnClickListener(v -> onCardClicked(index));

        return card;
    }

    /**
     * Reached from the countdown's onFinish with false and from onMatchFound with true when the
     * last pair is matched.
     */
    private void endGame(boolean cleared) {

        // Cleared first so clicks and hints stop while the interstitial is showing, and the clock
        // stops with the game, so it cannot end it a second time behind the ad.
        gameRunning = false;
        if (countDownTimer != null) countDownTimer.cancel();
        onGameEnded();

        showInterstitialAd(() -> finishLevel(cleared));
    }

    /**
     * Two 150 ms halves: the face, color and revealed flag change only at 90 degrees, where the
     * card is edge-on, then the second half turns it back to flat.
     */
    private void animateCard(CardView view, CardDeck.Card card, boolean showFace) {
        TextView cardText = (TextView) view.getChildAt(0);

        // Rotate from 0 to 90 degrees (half flip)
        ObjectAnimator flipInFirst = ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f);
        flipInFirst.setDuration(150);

        // Rotate from -90 to 0 degrees (complete flip)
        final ObjectAnimator flipInSecond = ObjectAnimator.ofFloat(view, "rotationY", -90f, 0f);
        flipInSecond.setDuration(150);

        flipInFirst.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Change content halfway through
                if (showFace) {
                    cardText.setText(card.text);
                    view.setCardBackgroundColor(colorForFace(card.face));
                    card.revealed = true;
                } else {
                    cardText.setText(getString(R.string.card_hidden));
                    view.setCardBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    card.revealed = false;
                }
                flipInSecond.start();
            }
        });

        flipInFirst.start();
    }

    /**
     * For example, 3725000 ms is 1 h 2 min 5 s and gives "01:02:05"; under an hour only minutes
     * and seconds are shown.
     */
    private String formatTime(long millis) {
        int sec = (int) (millis / 1000) % 60;
        int min = (int) (millis / (1000 * 60)) % 60;
        int hr = (int) (millis / (1000 * 60 * 60));

        if (hr > 0) {
            return String.format("%02d:%02d:%02d", hr, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * The list order here has to match the order of views built by buildGrid, since both are
     * looked up by the same index.
     */
    private void loadCards() {
        cards = levelBoard.getSnapshot().getValue().getCards();
    }

    /**
     * Derived from the countdown, not the wall clock, so paused time is excluded; e.g. a 60000 ms
     * limit with 42000 ms left gives 18000 ms.
     */
    private long elapsedTime() {
        return totalTime - remainingTime;
    }

    /**
     * Problem faces are blue and answer faces orange; any other face falls back to blue.
     */
    private int colorForFace(CardDeck.Card.CardFace face) {
        switch (face) {
            case PROBLEM:
                return getResources().getColor(android.R.color.holo_blue_light);
            case ANSWER:
                return getResources().getColor(android.R.color.holo_orange_light);
            default:
                return getResources().getColor(android.R.color.holo_blue_light);
        }
    }

    private String getCategoryName() {
        // Convert key to readable name
        return category.getDisplayName(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The board played is the one the intent names (setup, replay or next level), so the
        // category and level read by initProgress give way to it.
        categoryKey = intent.getStringExtra("category");
        // A missing category falls back to the multiplication key.
        if (categoryKey == null) {
            categoryKey = GameCategory.MULTIPLICATION.getKey();
        }

        category = MemoryCategory.fromKey(categoryKey);
        selectedRange = intent.getIntExtra("selected_range", 0);
        // A selected_range of 0 gives level 1; cleared_level defaults to 1 when absent.
        level = selectedRange + 1;
        difficulty = intent.getIntExtra("difficulty", 0);
        clearedLevel = intent.getIntExtra("cleared_level", 1);
    }

    private String getBoardTitle() {
        return levelBoard.getTitle();
    }

    /**
     * comboCount already includes this match, so the third consecutive match and each one after it
     * earns base points plus 25. Both cards turn green and stay face up, and the last pair ends
     * the round as a win.
     */
    private void onMatchFound() {

        matchedPairs++;
        comboCount++;

        firstCard.matched = true;
        secondCard.matched = true;

        CardView v1 = cardViews.get(firstPos);
        CardView v2 = cardViews.get(secondPos);

        v1.setCardBackgroundColor(getResources().getColor(R.color.neon_green));
        v2.setCardBackgroundColor(getResources().getColor(R.color.neon_green));

        int points = levelBoard.getBasePoints();

        if (comboCount >= 3) {
            points += 25;
        }

        totalScore += points;

        if (matchedPairs == totalPairs) {
            endGame(true);
        }
    }

    /**
     * Selection fields are cleared right away and resolveTurn unlocks input, so the next turn can
     * begin during the 1500 ms delay; the local copies let the delayed flip still find the two
     * mismatched cards, which stay revealed and untappable until it runs.
     */
    private void onNoMatch() {

        comboCount = 0;

        Log.d("MemoryGameV3", "handleNoMatch - firstPos: " + firstPos + ", secondPos: " + secondPos);

        // Capture snapshots for delayed flip back
        final int pos1 = firstPos;
        final int pos2 = secondPos;
        final CardDeck.Card card1 = firstCard;
        final CardDeck.Card card2 = secondCard;

        new Handler().postDelayed(() -> {
            if (pos1 >= 0 && pos1 < cardViews.size() && card1 != null) {
                animateCard(cardViews.get(pos1), card1, false);
            }
            if (pos2 >= 0 && pos2 < cardViews.size() && card2 != null) {
                animateCard(cardViews.get(pos2), card2, false);
            }
        }, mismatchDelay);

        // Reset selection
        firstCard = null;
        secondCard = null;
        firstPos = -1;
        secondPos = -1;
    }

    /**
     * A cleared level adds 100 to the score, or 300 when every attempt was a match. For example,
     * 60 points over 4 pairs in 4 attempts gives 360; in 6 attempts it gives 160. Stars come from
     * the board, and the result is saved and the play recorded before the completion screen opens.
     */
    protected void finishLevel(boolean levelCompleted) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (levelCompleted) {
            int baseScore = totalScore;
            totalScore = baseScore + 100;

            // A perfect game earns 300 instead of 100
            if (totalAttempts == totalPairs) {
                totalScore = baseScore + 300;
            }
        }

        long timeTaken = elapsedTime();

        int accuracy = totalAttempts > 0
                ? (matchedPairs * 100) / totalAttempts
                : 100;

        starRating = levelBoard.calculateStars(
                matchedPairs,
                totalPairs,
                totalAttempts,
                timeTaken
        );

        GameResult result = new GameResult(
                level,
                getBoardTitle(),
                levelCompleted,
                totalAttempts,          // attempts
                totalScore,
                accuracy,
                timeTaken,
                matchedPairs,
                totalPairs,
                comboCount,
                allowedAttempts,        // max allowed attempts
                startTime,
                false,
                1,
                0,
                0,
                starRating
        );

        // Only a result the GameResult reports as cleared advances level progress through the base
        // class.
        if (result.isLevelCleared()) {
            onLevelCompleted(selectedRange);
        }

        progressStore.saveResult(result, categoryKey);
        frequencyManager.recordPlay(getGameId(), selectedRange);
        openCompletionScreen(levelCompleted);
    }

    /**
     * Faces are restored from the matched and revealed flags, but background colors are left as
     * they are; every view becomes clickable again.
     */
    private void resetCardViews() {
        for (int i = 0; i < cardViews.size(); i++) {
            CardDeck.Card card = cards.get(i);
            CardView view = cardViews.get(i);
            TextView tv = (TextView) view.getChildAt(0);

            if (card.matched) {
                tv.setText(card.text);
            } else if (card.revealed) {
                tv.setText(card.text);
            } else {
                tv.setText(getString(R.string.card_hidden));
            }
            view.setEnabled(true); // re-enable clicks
        }

        cardGrid.setAlpha(1f);
        cardGrid.setEnabled(true);

        if (hintButton != null) hintButton.setEnabled(true);
        if (infoButton != null) infoButton.setEnabled(true);
    }

    /**
     * gameId comes from the extras, defaulting to "memory_card", and keys both stores. Category
     * and level start from saved progress, falling back to "multiplication" and 1, but
     * readIntentExtras runs afterwards in onCreate and overwrites both.
     */
    private void initProgress() {
        // read extras safely
        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            gameId = extras.getString("game_id", "memory_card");
        }

        // progress store
        progressStore = new ProgressStore(this, gameId);
        levelProgressStore = new LevelProgressRepository(this);

        // base config from progress (may be empty)
        savedProgress = levelProgressStore.getProgress(gameId);

        categoryKey = savedProgress.getCategory();

        level = savedProgress.getLevel();

        // ---- SAFETY DEFAULTS ----
        if (categoryKey == null || categoryKey.isEmpty()) {
            categoryKey = savedProgress.getCategory();
            if (categoryKey == null || categoryKey.isEmpty()) {
                categoryKey = "multiplication";
            }
        }

        if (level <= 0) {
            level = savedProgress.getLevel();
            if (level <= 0) level = 1;
        }

    }

    /**
     * Must run before initGame, which writes into the title, grid and stat views found here.
     */
    private void bindViews() {
        titleView = findViewById(R.id.level_title);
        timerView = findViewById(R.id.timer_text_view);
        scoreView = findViewById(R.id.score_text_view);
        matchesView = findViewById(R.id.matches_text_view);
        attemptsView = findViewById(R.id.attempts_text_view);
        progressBar = findViewById(R.id.progress_bar);
        cardGrid = findViewById(R.id.memory_card_grid);
        pauseButton = findViewById(R.id.pause_button);
        resetButton = findViewById(R.id.restart_button);
        hintButton = findViewById(R.id.hint_button);
        infoButton = findViewById(R.id.info_button);
        pauseButtonAlt = findViewById(R.id.pause_button);
        resetButtonAlt = findViewById(R.id.restart_button);
        exitButton = findViewById(R.id.exit_button);
        setupPrimaryButtons();
    }

    /**
     * A tap is ignored unless the game is running, unlocked and not paused, and the card is
     * neither face up nor matched. The first tap only records the card; the second counts an
     * attempt, locks input and schedules resolveTurn after 500 ms.
     */
    private void onCardClicked(int position) {

        if (!gameRunning || inputLocked || paused) return;

        CardView view = cardViews.get(position);
        CardDeck.Card card = cards.get(position);

        // Ignore already revealed or matched cards
        if (card.revealed || card.matched) return;

        // Reveal the selected card
        animateCard(view, card, true);

        // FIRST CARD SELECTION
        if (firstCard == null) {
            firstCard = card;
            firstPos = position;
            return;
        }

        // ---- SECOND CARD SELECTION ----
        if (secondCard == null && card != firstCard) {
            secondCard = card;
            secondPos = position;

            totalAttempts++;
            inputLocked = true;  // prevent other taps until resolveTurn is called

            new Handler().postDelayed(this::resolveTurn, 500);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_memory_card_game;
    }

    /**
     * The category key serves as the ad placement id.
     */
    @Override
    protected String getPlacementId() {
        return categoryKey;
    }

    @Override
    protected String getGameId() {
        return gameId;
    }

    @Override
    protected int getGameIndex() {return selectedRange;}

    /**
     * Banners stay off for this game.
     */
    @Override
    protected boolean isBannerEnabledForGame() {

        return false;
    }

    /**
     * initProgress must come before readIntentExtras so the intent's category and level win, and
     * bindViews before initGame so the views exist; beginGame starts the clock only after the
     * board is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useSecondAdUnit = true;
        setAdsConsent(true);
        startTime = System.currentTimeMillis();
        initProgress();
        onGameStarted();

        bindViews();
        readIntentExtras();
        initGame();
        setupAltButtons();
        beginGame();
        preloadAdForLevel();
    }

    /**
     * Cancelling here stops a countdown still running after the activity is gone from calling
     * endGame.
     */
    @Override
    protected void onDestroy() {
        gameRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen mid-round pauses it, which stops the clock and shows the pause dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (gameRunning && !paused) {
            togglePause();
        }
    }

    /**
     * Keeps the same board and views and resets only round state. Card flags are cleared, the card
     * list is read again from the board snapshot, every view goes back to hidden gray, and
     * beginGame starts a fresh full-length timer.
     */
    @Override
    protected void restartGame() {

        // 1. Stop timer
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 2. Reset core game state
        matchedPairs = 0;
        totalAttempts = 0;
        totalScore = 0;
        comboCount = 0;

        // 3. Reset selection state
        firstCard = null;
        secondCard = null;
        firstPos = -1;
        secondPos = -1;

        // 4. Reset flags
        inputLocked = false;
        gameRunning = false;
        paused = false;

        // 5. Reset timer value
        remainingTime = totalTime;

        // 6. Reset board UI
        resetCardViews();

        // 7. Reinitialize board data
        for (CardDeck.Card card : cards) {
            card.revealed = false;
            card.matched = false;
        }

        // 8. Ensure all cards are visually hidden
        loadCards();
        for (int i = 0; i < cardViews.size(); i++) {
            CardView view = cardViews.get(i);

            TextView tv = (TextView) view.getChildAt(0);
            tv.setText(getString(R.string.card_hidden));
            view.setCardBackgroundColor(
                    getResources().getColor(android.R.color.darker_gray)
            );
            view.setEnabled(true);
        }

        // 9. Start fresh
        updateStats();
        updateTimerView();

        onGameStarted();
        beginGame();
    }

}
