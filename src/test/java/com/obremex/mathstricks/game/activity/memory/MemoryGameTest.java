/*
 * Robolectric tests drive the memory card game through its views: the level setup screen, the
 * board, the pause dialog and the completion screen. The main looper is advanced by hand, so timed
 * flips, the timer and the end of a hint happen only when a test asks for them. startGame builds
 * the game activity from intent extras. hintedPair presses the hint button to find one matching
 * pair, and turn clicks two cards and waits for the outcome. Tests that clear a board read the
 * saved progress back through ProgressStore, then start the completion activity with the intent
 * the game sent.
 */
package com.obremex.mathstricks.game.activity.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.obremex.mathstricks.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.GameResult;
import progress.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    /**
     * Runs every main-looper task that falls due within the given time; without these calls,
     * posted card flips, timer ticks and hint endings would never run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The extras choose the category, the level (selected_range, counted from 0) and the
     * difficulty. For example, multiplication with range 0 and difficulty 1 gives 12 cards and
     * "Pairs: 0/6". The 100 ms idle lets tasks posted during setup run before the caller reads the
     * board.
     */
    private static MemoryCardGameActivity startGame(String category, int range, int difficulty) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryCardGameActivity.class)
                .putExtra("game_id", "memory_card").putExtra("category", category)
                .putExtra("selected_range", range).putExtra("difficulty", difficulty);
        MemoryCardGameActivity game = Robolectric.buildActivity(MemoryCardGameActivity.class, intent).setup().get();
        idle(100);
        return game;
    }

    /**
     * Assumes each grid child is a CardView whose first child is its TextView; the tests read "?"
     * for a face-down card and "🔒" while paused.
     */
    private static String cardText(Activity game, int index) {
        GridLayout grid = game.findViewById(R.id.memory_card_grid);
        return ((TextView) ((CardView) grid.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The pair the hint shows: the unmatched cards face up while it lasts; it then turns them back. */
    private static int[] hintedPair(Activity game) {
        // Only the cards still unmatched are shown, and only for a while, so the board must be
        // read inside that window.
        game.findViewById(R.id.hint_button).performClick();
        // 400 ms in, the hinted cards are already face up.
        idle(400);
        List<Integer> open = new ArrayList<>();
        GridLayout grid = game.findViewById(R.id.memory_card_grid);
        // A card counts as hinted when its text is not "?" and its background is not neon_green,
        // so face-up cards in that colour are skipped; exactly two must be left.
        for (int i = 0; i < grid.getChildCount(); i++) {
            int color = ((CardView) grid.getChildAt(i)).getCardBackgroundColor().getDefaultColor();
            if (!cardText(game, i).equals("?") && color != game.getColor(R.color.neon_green)) open.add(i);
        }
        // With 2800 ms gone since the tap, the hint has ended and the cards are back face down, so
        // the caller's clicks flip them normally.
        idle(2400);
        assertEquals(2, open.size());
        return new int[]{open.get(0), open.get(1)};
    }

    /**
     * Clicks two cards in order, then waits 900 ms. That is long enough for a match to count, as
     * the clearing test relies on. A mismatch needs more time to turn back, so that test idles
     * longer before checking.
     */
    private static void turn(Activity game, int first, int second) {
        GridLayout grid = game.findViewById(R.id.memory_card_grid);
        grid.getChildAt(first).performClick();
        grid.getChildAt(second).performClick();
        idle(900);
    }

    @Test
    public void setupShowsSavedStarsAndLocksAndStartsOnlyAnOpenLevel() {
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "memory_card");
        // A saved result for level 1 of addition in the memory_card store marks that level done.
        // The grid then shows ✓ on it, opens level 2 and keeps level 3 locked.
        store.saveResult(new GameResult(1, "t", true, 4, 100, 8, 1000L, 4, 4, 0, 12, 0L, false, 1, 0, 0, 3), "addition");

        MemoryGameSetupActivity setup = Robolectric.buildActivity(MemoryGameSetupActivity.class).setup().get();
        idle(100);
        assertEquals("Operation: +", text(setup, R.id.selectionText));
        androidx.gridlayout.widget.GridLayout grid = setup.findViewById(R.id.levelGrid);
        assertEquals(10, grid.getChildCount());
        assertEquals("+ 2 ✓\nEasy", ((Button) grid.getChildAt(0)).getText().toString());
        assertEquals("+ 3", ((Button) grid.getChildAt(1)).getText().toString());
        assertEquals("🔒 + 4", ((Button) grid.getChildAt(2)).getText().toString());

        // Tapping a locked level gives only a toast; the later Start uses level 2, sent as
        // selected_range 1.
        grid.getChildAt(2).performClick();
        assertEquals("Level 3 is locked", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).performClick();
        setup.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(MemoryCardGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("addition", started.getStringExtra("category"));
        assertEquals(1, started.getIntExtra("selected_range", -1));
    }

    @Test
    public void levelStartsABoardOfItsSize() {
        // Range 0 at difficulty 1 gives 12 cards, that is 6 pairs, and the title names the table
        // and the difficulty.
        MemoryCardGameActivity game = startGame("multiplication", 0, 1);
        GridLayout grid = game.findViewById(R.id.memory_card_grid);
        assertEquals(12, grid.getChildCount());
        assertEquals("Pairs: 0/6", text(game, R.id.matches_text_view));
        assertEquals("Multiplication with 2 · Medium", text(game, R.id.level_title));
    }

    @Test
    public void pauseScreenStopsTheBoardAndResumeGoesOn() {
        MemoryCardGameActivity game = startGame("addition", 0, 0);
        game.findViewById(R.id.pause_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open every card shows the lock, and three idle seconds leave the
        // timer text unchanged.
        assertEquals("🔒", cardText(game, 0));
        String time = text(game, R.id.timer_text_view);
        idle(3000);
        assertEquals(time, text(game, R.id.timer_text_view));

        // The positive button resumes play: cards return to "?", and the timer moves again over
        // the next 3 s.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Game resumed", ShadowToast.getTextOfLatestToast());
        assertEquals("?", cardText(game, 0));
        idle(3000);
        assertNotEquals(time, text(game, R.id.timer_text_view));
    }

    @Test
    public void matchingCardsStayOpenAndOthersTurnBack() {
        // Division at range 3, difficulty 0, gives 4 pairs and allows 12 attempts.
        MemoryCardGameActivity game = startGame("division", 3, 0);
        int[] pair = hintedPair(game);
        // Picks a card outside the hinted pair: 0 when it is free, otherwise 1, otherwise 2. Pair
        // {4,5} gives 0, {3,0} gives 1, and {0,1} gives 2.
        int other = pair[0] == 0 || pair[1] == 0 ? (pair[0] == 1 || pair[1] == 1 ? 2 : 1) : 0;

        // A mismatch costs an attempt, and after a further 1500 ms both cards are back at "?".
        turn(game, pair[0], other);
        idle(1500);
        assertEquals("?", cardText(game, pair[0]));
        assertEquals("?", cardText(game, other));
        assertEquals("Attempts: 1/12", text(game, R.id.attempts_text_view));

        // pair[0] was turned back after the mismatch, so it can be opened again together with its
        // match.
        turn(game, pair[0], pair[1]);
        idle(1500);
        assertNotEquals("?", cardText(game, pair[0]));
        assertNotEquals("?", cardText(game, pair[1]));
        assertEquals("Pairs: 1/4", text(game, R.id.matches_text_view));
    }

    @Test
    public void clearedBoardShowsAndSavesTheResultAndOpensTheNextLevel() {
        // Multiplication at range 0, difficulty 0, has 4 pairs. Four hinted pairs therefore clear
        // it in 4 attempts, which the completion screen shows as "4 of 12".
        MemoryCardGameActivity game = startGame("multiplication", 0, 0);
        for (int i = 0; i < 4; i++) {
            int[] pair = hintedPair(game);
            turn(game, pair[0], pair[1]);
        }
        // The intent sent to the completion screen; the game itself finishes.
        Intent result = shadowOf(game).getNextStartedActivity();
        assertTrue(game.isFinishing());
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "memory_card");
        // Level 1 is stored with 3 stars, and level 2 becomes the highest unlocked level.
        assertEquals(3, store.getLevelInfo("multiplication", 1).stars);
        assertEquals(2, store.getUnlockedLevel("multiplication", 10));

        MemoryGameCompletionActivity done = Robolectric.buildActivity(MemoryGameCompletionActivity.class, result).setup().get();
        assertEquals("Well done, all pairs found!", text(done, R.id.resultMessage));
        assertEquals("4 of 12", text(done, R.id.attemptsText));
        // time_taken is in milliseconds and is shown in whole seconds; for example, 5300 becomes
        // "0 min 5 s".
        assertEquals(String.format("0 min %d s", result.getLongExtra("time_taken", 0) / 1000), text(done, R.id.timeText));
        assertEquals(done.getColor(R.color.star_gold), ((TextView) done.findViewById(R.id.thirdStar)).getCurrentTextColor());

        // The next-level button restarts the game with difficulty raised from 0 to 1.
        done.findViewById(R.id.nextLevelButton).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(MemoryCardGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("difficulty", -1));
    }
}
