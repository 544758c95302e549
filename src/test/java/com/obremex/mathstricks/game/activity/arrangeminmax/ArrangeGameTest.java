/*
 * Drives the arrange game through Robolectric. The setup screen starts a level, and the test taps
 * cards in the grid to swap them. The check button ends the round and starts the completion screen
 * with a GameResult, and ProgressStore is read to see what was saved. Timers advance by idling the
 * main looper, so waits of 30 seconds or more run at once. The static helpers optimalMoves and
 * isArranged on ArrangeGameActivity are also checked directly.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.fillbothblanks.FillBothBlanksGameCompletionActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameCompletionActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameCompletionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import model.GameResult;
import progress.ProgressStore;
import util.Efficiency;

@RunWith(RobolectricTestRunner.class)
public class ArrangeGameTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int[] cards(Activity game) {
        GridLayout grid = game.findViewById(R.id.arrangeCardGrid);
        int[] values = new int[grid.getChildCount()];
        // Reads the numbers from the card texts in grid order; a card text that is not an integer
        // makes parseInt throw.
        for (int i = 0; i < values.length; i++) values[i] = Integer.parseInt(((TextView) grid.getChildAt(i)).getText().toString());
        return values;
    }

    /** Sorts the cards with the fewest swaps, tapping them as a player would. */
    private static void arrange(Activity game, boolean ascending) {
        GridLayout grid = game.findViewById(R.id.arrangeCardGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cards are read again on every pass because each pair of taps swaps two cards.
            // Choosing the smallest (or largest) remaining card for position i is a selection
            // sort, and its swap count is the fewest possible. For {3, 1, 2} ascending it swaps
            // positions 0 and 1, then 1 and 2, which is two moves.
            int[] values = cards(game);
            int best = i;
            for (int j = i + 1; j < values.length; j++) if (ascending ? values[j] < values[best] : values[j] > values[best]) best = j;
            if (best == i) continue;
            // Tapping one card and then another swaps them and counts as one move.
            grid.getChildAt(i).performClick();
            grid.getChildAt(best).performClick();
        }
    }

    private static Intent play(int level) {
        return new Intent(RuntimeEnvironment.getApplication(), ArrangeGameActivity.class)
                .putExtra("level", level).putExtra("game_id", "arrange_game");
    }

    @Test
    public void setupStartsLevelOneWhichPlayedInFewestMovesWinsThreeStarsAndOpensTheNext() {
        ArrangeGameSetupActivity setup = Robolectric.buildActivity(ArrangeGameSetupActivity.class).setup().get();
        setup.findViewById(R.id.startButton).performClick();
        // getNextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(ArrangeGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("level", 0));

        ArrangeGameActivity game = Robolectric.buildActivity(ArrangeGameActivity.class, started).setup().get();
        assertEquals(3, cards(game).length);
        // The optimal count is taken before arranging, since arrange changes the card order.
        int optimal = ArrangeGameActivity.optimalMoves(cards(game), true);
        arrange(game, true);
        assertTrue(ArrangeGameActivity.isArranged(cards(game), true));
        // Sorting with the fewest swaps makes the move counter equal the optimal count.
        assertEquals("Moves: " + optimal, text(game, R.id.arrangeMovesText));
        game.findViewById(R.id.arrangeCheckButton).performClick();

        Intent done = shadowOf(game).getNextStartedActivity();
        GameResult result = (GameResult) done.getSerializableExtra("GAME_RESULT");
        assertTrue(result.isWon());
        assertEquals(3, result.getStars());
        assertEquals(optimal, done.getIntExtra("total_moves", 0));
        // Level completion for this game is stored under the category "mixed".
        assertTrue(new ProgressStore(setup, "arrange_game").isLevelCompleted("mixed", 1));

        ArrangeGameCompletionActivity completion = Robolectric.buildActivity(ArrangeGameCompletionActivity.class, done).setup().get();
        // A move count equal to the optimal count gives 100% efficiency.
        assertEquals("100%", text(completion, R.id.efficiencyText));
        assertEquals("Level completed, excellent work!", text(completion, R.id.titleText));
        assertEquals("Start level 2", text(completion, R.id.nextButton));
        completion.findViewById(R.id.nextButton).performClick();
        assertEquals(2, shadowOf(completion).getNextStartedActivity().getIntExtra("level", 0));
        // Tapping next also saves level 2 as the game's current level.
        assertEquals(2, new ProgressStore(setup).load("arrange_game").getLevel());
    }

    @Test
    public void checkingLargestFirstLevelInWrongOrderLosesAndKeepsNextLocked() {
        ArrangeGameActivity game = Robolectric.buildActivity(ArrangeGameActivity.class, play(2)).setup().get();
        // Sorting ascending at level 2 and then checking gives a lost result, and level 2 stays
        // uncompleted.
        arrange(game, true);
        game.findViewById(R.id.arrangeCheckButton).performClick();

        Intent done = shadowOf(game).getNextStartedActivity();
        assertFalse(((GameResult) done.getSerializableExtra("GAME_RESULT")).isWon());
        assertFalse(new ProgressStore(game, "arrange_game").isLevelCompleted("mixed", 2));
        ArrangeGameCompletionActivity completion = Robolectric.buildActivity(ArrangeGameCompletionActivity.class, done).setup().get();
        assertEquals("Keep trying!", text(completion, R.id.titleText));
        assertFalse(completion.findViewById(R.id.nextButton).isEnabled());
    }

    @Test
    public void timeRunningOutLosesTheLevel() {
        ArrangeGameActivity game = Robolectric.buildActivity(ArrangeGameActivity.class, play(1)).setup().get();
        // 31 idle seconds pass level 1's 30-second limit; the pause test below shows the round
        // ending at 30 s of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent done = shadowOf(game).getNextStartedActivity();
        assertFalse(((GameResult) done.getSerializableExtra("GAME_RESULT")).isWon());
    }

    @Test
    public void leavingARoundPausesItsClockAndResumeContinuesIt() {
        ActivityController<ArrangeGameActivity> controller = Robolectric.buildActivity(ArrangeGameActivity.class, play(1)).setup();
        // Ten seconds of play before leaving; the timer text read now must stay the same while
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String stood = text(controller.get(), R.id.arrangeTimerText);
        // Pausing the activity shows a "Paused" dialog and stops the clock, so the next 60 idle
        // seconds neither end the round nor change the timer.
        controller.pause();
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paused", ((TextView) pause.findViewById(R.id.alertTitle)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(controller.get().isFinishing());
        assertEquals(stood, text(controller.get(), R.id.arrangeTimerText));
        controller.resume();
        // The clock continues after resume and the dialog's positive button. With 10 s already
        // played, 19 more seconds leave the round open and 2 more end it.
        pause.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(controller.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(controller.get().isFinishing());
        GameResult result = (GameResult) shadowOf(controller.get()).getNextStartedActivity().getSerializableExtra("GAME_RESULT");
        assertEquals(30, result.getTimeMillis() / 1000); // 10 s + 20 s played, the pause not counted
    }

    @Test
    public void completionScreensOpenedWithoutAResultClose() {
        Class<?>[] screens = {ArrangeGameCompletionActivity.class, MatchExpressionGameCompletionActivity.class,
                FillBothBlanksGameCompletionActivity.class, MissingNumberGameCompletionActivity.class};
        for (Class<?> screen : screens) {
            // A completion screen built without a GameResult extra finishes itself during setup.
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get().isFinishing());
        }
    }

    @Test
    public void fewestMovesAndEfficiency() {
        // {3, 1, 2} ascending needs two swaps (3 with 1, then 3 with 2); descending needs one,
        // swapping 1 and 2 to give {3, 2, 1}.
        assertEquals(2, ArrangeGameActivity.optimalMoves(new int[]{3, 1, 2}, true));
        assertEquals(1, ArrangeGameActivity.optimalMoves(new int[]{3, 1, 2}, false));
        // With 4 and 2 the efficiency is 0.5, and a zero first argument yields 0.0 rather than
        // dividing by zero.
        assertEquals(0.5, Efficiency.calculate(4, 2), 1e-9);
        assertEquals(0.0, Efficiency.calculate(0, 2), 1e-9);
    }
}
