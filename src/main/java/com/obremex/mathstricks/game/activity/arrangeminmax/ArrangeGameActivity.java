/*
 * Runs one level of the arrange game, from the deal to the result. startLevel deals the numbers,
 * works out the fewest swaps that sort them and starts a countdown that ticks every second. Card
 * taps then change the shared numbers array and redraw the grid through showCards. Check or the
 * clock running out ends the level in finishLevel, which saves the result, grades moves against
 * the fewest swaps and opens the completion screen after the interstitial ad. The playing flag
 * gates every tap, button and timer callback, so no level is finished twice.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;

import java.util.Random;

import app.game.BaseGameActivity;
import gamedata.GameDataStore;
import model.GameCategory;
import model.GameResult;
import progress.ProgressStore;
import util.Efficiency;
import util.LevelInfo;

/**
 * The arrange game's play screen: the level's numbers are dealt out of order, the player taps two
 * cards to swap them until they run from smallest to largest (or the reverse), then Check judges
 * the order. Moves are counted against the fewest swaps that would sort the deal.
 */
public class ArrangeGameActivity extends BaseGameActivity {
    private static final String EXTRA_LEVEL   = "level";
    private static final String EXTRA_GAME_ID = "game_id";

    private TextView   titleText;
    private TextView   timerText;
    private TextView   movesText;
    private GridLayout cardGrid;
    private Button     checkButton;
    private Button     restartButton;

    private int       level;
    private String    gameId;
    private LevelInfo levelInfo;
    private int[]     numbers;
    /**
     * -1 means no card is picked; otherwise it holds the index of the first card tapped, which is
     * drawn in the accent colour.
     */
    private int       selectedIndex = -1;
    private int       moves;
    /**
     * The fewest swaps for the current deal, fixed when dealing and compared with moves when the
     * level ends.
     */
    private int       optimalMoves;
    private boolean   playing;
    private long      startTime;
    /**
     * Time left on the countdown as of its last tick, so that a paused level can restart the clock
     * from there.
     */
    private long      millisLeft;
    private long      pausedAt;
    private CountDownTimer countDownTimer;
    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that getGameId() and getGameIndex() already return this
        // level's values if the base class calls them during its own setup.
        level  = getIntent().getIntExtra(EXTRA_LEVEL, 1);
        gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        if (gameId == null) gameId = "arrange_game";
        super.onCreate(savedInstanceState);

        levelInfo     = new LevelInfo(level, this);
        titleText     = findViewById(R.id.arrangeTitleText);
        timerText     = findViewById(R.id.arrangeTimerText);
        movesText     = findViewById(R.id.arrangeMovesText);
        cardGrid      = findViewById(R.id.arrangeCardGrid);
        checkButton   = findViewById(R.id.arrangeCheckButton);
        restartButton = findViewById(R.id.arrangeRestartButton);

        titleText.setText(getString(R.string.level_title, level, levelInfo.getName()));
        // Acts only while playing, so a tap after the level has ended cannot save a second result.
        checkButton.setOnClickListener(v -> { if (playing) finishLevel(isArranged(numbers, levelInfo.isAscending())); });
        restartButton.setOnClickListener(v -> { if (playing) onRestartRequested(); });

        preloadAdForLevel();
        onLevelStarted(level);
        startLevel();
    }

    @Override protected String getGameId()      { return gameId; }
    @Override protected int    getLayoutResId() { return R.layout.activity_arrange_game; }
    @Override protected int    getGameIndex()   { return level; }

    @Override
    protected void restartGame() {
        startLevel();
    }

    /** Deals the level's numbers, never already in order, and starts its clock. */
    private void startLevel() {
        // A restart would otherwise leave the old clock running, and its onFinish would end the
        // new level as lost.
        if (countDownTimer != null) countDownTimer.cancel();
        numbers = deal(levelInfo.getCardCount(), levelInfo.getMaxValue(), levelInfo.isAscending());
        optimalMoves = optimalMoves(numbers, levelInfo.isAscending());
        moves = 0;
        selectedIndex = -1;
        playing = true;
        // A monotonic clock, so the played time is unaffected by wall-clock changes; onPause moves
        // this forward by the time spent paused.
        startTime = SystemClock.elapsedRealtime();
        showCards();
        onGameStarted();
        startClock(levelInfo.getTimeLimitMillis());
    }

    private void startClock(long millis) {
        millisLeft = millis;
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = millisUntilFinished;
                // Whole seconds, truncated: 4,999 ms left shows 4.
                timerText.setText(getString(R.string.level_time_seconds, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                timerText.setText(getString(R.string.level_time_seconds, 0));
                // Time running out ends the level as lost.
                if (playing) finishLevel(false);
            }
        }.start();
    }

    /**
     * Draws count different values from 1 to maxValue, then swaps the first card with a random one
     * until the row is out of order. count must not exceed maxValue, or no fresh value can be
     * found. It must also be at least 2, since a single card is always in order; otherwise one of
     * the loops never ends.
     */
    private int[] deal(int count, int maxValue, boolean ascending) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            int value;
            do {
                value = 1 + random.nextInt(maxValue);
            } while (contains(values, i, value));
            values[i] = value;
        }
        while (isArranged(values, ascending)) {
            // j may be 0, a swap that changes nothing; the loop simply tries again.
            int j = random.nextInt(count);
            int t = values[0]; values[0] = values[j]; values[j] = t;
        }
        return values;
    }

    /**
     * Looks only at the first count entries, the ones filled so far.
     */
    private static boolean contains(int[] values, int count, int value) {
        for (int i = 0; i < count; i++) if (values[i] == value) return true;
        return false;
    }

    /**
     * Equal neighbours count as in order, and an array of zero or one value is always arranged.
     */
    static boolean isArranged(int[] values, boolean ascending) {
        for (int i = 1; i < values.length; i++) {
            if (ascending ? values[i - 1] > values[i] : values[i - 1] < values[i]) return false;
        }
        return true;
    }

    /** The fewest swaps that order the values: their count less the cycles of the permutation. */
    static int optimalMoves(int[] values, boolean ascending) {
        int n = values.length;
        boolean[] seen = new boolean[n];
        int cycles = 0;
        // Each index links to the position its value belongs at, and following those links marks
        // one cycle. For ascending {3, 1, 2}, index 0 goes to 2, index 2 to 1, and index 1 back to
        // 0: one cycle, so 3 - 1 = 2 swaps. A value already in place is a cycle of its own and
        // needs no swap.
        for (int i = 0; i < n; i++) {
            if (seen[i]) continue;
            cycles++;
            for (int j = i; !seen[j]; j = rank(values, j, ascending)) seen[j] = true;
        }
        return n - cycles;
    }

    /** The position values[index] takes once ordered. */
    private static int rank(int[] values, int index, boolean ascending) {
        // Counts the values that sort before this one; with distinct values that count is its
        // final index. Each call scans the whole array, so optimalMoves takes time quadratic in
        // the card count.
        int rank = 0;
        for (int v : values) if (ascending ? v < values[index] : v > values[index]) rank++;
        return rank;
    }

    private void showCards() {
        // The whole grid is rebuilt on every change, which is also how the selected card's colour
        // gets updated.
        cardGrid.removeAllViews();
        for (int i = 0; i < numbers.length; i++) {
            TextView card = new TextView(this);
            card.setText(String.valueOf(numbers[i]));
            card.setTextSize(20);
            card.setGravity(Gravity.CENTER);
            card.setPadding(8, 24, 8, 24);
            card.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            card.setBackgroundColor(ContextCompat.getColor(this,
                    i == selectedIndex ? R.color.accent : R.color.indicator_active));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Zero width with a column weight of 1 makes the columns share the grid's width
            // equally.
            lp.width = 0;
            lp.setMargins(6, 6, 6, 6);
            lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            card.setLayoutParams(lp);
            // A per-card copy, since the lambda cannot capture the changing loop variable.
            int index = i;
            card.setOnClickListener(v -> onCardTapped(index));
            cardGrid.addView(card);
        }
        movesText.setText(getString(R.string.arrange_moves, moves));
    }

    /** The first tap picks a card, the second swaps it with the card tapped (one move). */
    private void onCardTapped(int index) {
        if (!playing) return;
        if (selectedIndex == -1) {
            selectedIndex = index;
        } else {
            // Tapping the picked card again only drops the selection and costs no move.
            if (selectedIndex != index) {
                int t = numbers[selectedIndex]; numbers[selectedIndex] = numbers[index]; numbers[index] = t;
                moves++;
            }
            selectedIndex = -1;
        }
        showCards();
    }

    /**
     * Saves the result under the MIXED key, then opens the completion screen. A won level earns
     * three stars at full efficiency, two from 75 %, else one; the score is the target score
     * scaled by efficiency.
     */
    private void finishLevel(boolean won) {
        // Cleared first so that the timer's onFinish or a later button press cannot finish the
        // level again.
        playing = false;
        if (countDownTimer != null) countDownTimer.cancel();
        onGameEnded();

        double efficiency = Efficiency.calculate(moves, optimalMoves);
        int stars = !won ? 0 : efficiency >= 1 ? 3 : efficiency >= 0.75 ? 2 : 1;
        // For example, a target score of 100 at efficiency 0.8 gives 80 and, since 0.8 is at least
        // 0.75, two stars; a lost level scores 0 with no stars.
        int score = won ? (int) Math.round(levelInfo.getTargetScore() * efficiency) : 0;
        String category = GameCategory.MIXED.getKey();
        GameResult result = new GameResult(level, GameCategory.MIXED.getDisplayName(), won, score,
                efficiency * 100, SystemClock.elapsedRealtime() - startTime, won ? numbers.length : 0,
                numbers.length, 0, 0, startTime, false,
                GameDataStore.getStars(category, level), 0, 0, stars);

        new ProgressStore(this, gameId).saveResult(result, category);
        if (result.isWon()) onLevelCompleted(level);
        frequencyManager.recordPlay(gameId, level);

        // The result is already saved at this point; the completion screen opens from the ad
        // callback, and only then does this screen finish.
        showInterstitialAd(() -> {
            ArrangeGameCompletionActivity.start(this, gameId, category, level, result,
                    levelInfo.getName(), moves, optimalMoves);
            finish();
        });
    }

    /**
     * Leaving the screen stops the clock under the pause screen; Resume starts it where it stood,
     * and the time paused is not counted as played.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is needed when the level is over, or when an earlier pause has already stopped
        // the clock; the second case also keeps repeated pauses from showing more dialogs.
        if (!playing || countDownTimer == null) return;
        countDownTimer.cancel();
        // Cleared so that onPause can tell the clock is stopped until Resume starts a new one.
        countDownTimer = null;
        pausedAt = SystemClock.elapsedRealtime();
        showPauseDialog(() -> {
            onGameResumed();
            // Moves the start forward by the pause: 5 s spent paused makes the recorded play time
            // 5 s shorter.
            startTime += SystemClock.elapsedRealtime() - pausedAt;
            startClock(millisLeft);
        });
    }

    @Override
    protected void onDestroy() {
        // Stops ticks and onFinish from touching views after the screen is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }
}
