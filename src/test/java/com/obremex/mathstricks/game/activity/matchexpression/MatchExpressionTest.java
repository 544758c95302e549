/*
 * Tests the match-expression game. A round shows expressions and value tiles, and a match is made
 * by tapping an expression and then a tile. Matched pairs are drawn as lines on a connection view,
 * and solving every pair ends the round with a GameResult saved through ProgressStore. The game
 * reads its level from progress saved under "match_expression", so startGame writes that progress
 * first. LevelScores rebuilds the puzzle for an operation and level, which lets the tests know
 * each expression's answer.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import engine.LevelScores;
import model.GameResult;
import model.LevelProgress;
import progress.ProgressStore;

@RunWith(RobolectricTestRunner.class)
public class MatchExpressionTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The level the game opens is the selection saved for the game, as the setup screen saves it. */
    private static MatchExpressionActivity startGame(String op, int level) {
        LevelProgress progress = new LevelProgress();
        progress.setOperation(op);
        progress.setLevel(level);
        new ProgressStore(RuntimeEnvironment.getApplication()).saveProgress("match_expression", progress);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchExpressionActivity.class)
                .putExtra("game_id", "match_expression");
        return Robolectric.buildActivity(MatchExpressionActivity.class, intent).setup().get();
    }

    /** Taps expression i, then the first shown value tile whose number is (or is not) its answer. */
    private static void match(MatchExpressionActivity game, String op, int level, int i, boolean right) {
        // Relies on LevelScores building the same puzzle the activity shows for this operation and
        // level, so answer i belongs to expression i.
        double answer = new LevelScores(game, op, level).loadPuzzle().getPuzzle().getAnswers().get(i);
        ((LinearLayout) game.findViewById(R.id.ll_expressions)).getChildAt(i).performClick();
        LinearLayout values = game.findViewById(R.id.ll_values);
        for (int v = 0; v < values.getChildCount(); v++) {
            TextView tile = (TextView) values.getChildAt(v);
            // Tiles may show a decimal comma, so it is turned into a point before parsing.
            double shown = Double.parseDouble(tile.getText().toString().replace(',', '.'));
            // Hidden tiles, already matched, are skipped. The check (shown == answer) == right
            // picks a matching tile when right is true and a non-matching one when it is false.
            if (tile.getVisibility() == View.VISIBLE && (shown == answer) == right) {
                tile.performClick();
                return;
            }
        }
        // Fails the test when no visible tile fits, instead of leaving the expression selected.
        throw new AssertionError("no value tile for " + answer);
    }

    private static int linesDrawn(MatchExpressionActivity game) {
        // Drawing the line view onto an offscreen 100×100 canvas lets the shadow canvas count its
        // drawLine calls, one per matched pair.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        game.findViewById(R.id.connection_lines).draw(canvas);
        return shadowOf(canvas).getLinePaintHistoryCount();
    }

    @Test
    public void setupStartsTheChosenLevelAndTheGameLoadsItsPuzzle() {
        MatchExpressionGameSetupActivity setup = Robolectric.buildActivity(MatchExpressionGameSetupActivity.class).setup().get();
        idle(100);
        androidx.gridlayout.widget.GridLayout grid = setup.findViewById(R.id.levelGrid);
        // Six level buttons; the start button then opens addition.
        assertEquals(6, grid.getChildCount());
        assertEquals("10 points per match", text(setup, R.id.scoreText));
        setup.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(MatchExpressionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("addition", started.getStringExtra("category"));

        MatchExpressionActivity game = Robolectric.buildActivity(MatchExpressionActivity.class, started).setup().get();
        assertEquals("Level 1 · Addition", text(game, R.id.title));
        assertEquals("2 + 3", ((TextView) ((LinearLayout) game.findViewById(R.id.ll_expressions)).getChildAt(0)).getText().toString());
        assertEquals(4, ((LinearLayout) game.findViewById(R.id.ll_values)).getChildCount());
        // The clock starts at one minute and may have ticked once by the time it is read.
        assertTrue(text(game, R.id.tv_timer).matches("01:00|00:59"));
    }

    @Test
    public void rightMatchScoresAndIsDrawnWrongOneCostsTenPoints() {
        MatchExpressionActivity game = startGame("addition", 2);
        match(game, "addition", 2, 0, true);
        // A right match at level 2 earns 15 points and draws one line.
        assertEquals("Score: 15", text(game, R.id.tv_score));
        assertEquals("Solved: 1/4", text(game, R.id.tv_solved));
        assertEquals(1, linesDrawn(game));
        // 1600 ms let the game finish handling the match before the next tap.
        idle(1600);

        match(game, "addition", 2, 1, false);
        // A wrong match costs 10 points, from 15 down to 5, and leaves accuracy at one right of
        // two tries. The toast names the expression with its real answer.
        assertEquals("Score: 5", text(game, R.id.tv_score));
        assertEquals("Accuracy: 50%", text(game, R.id.tv_accuracy));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("8 + 6 = 14, not "));
        assertEquals("Solved: 1/4", text(game, R.id.tv_solved));
    }

    @Test
    public void allMatchedFinishesAndTheCompletionScreenShowsAndSavesTheResult() {
        MatchExpressionActivity game = startGame("addition", 1);
        for (int i = 0; i < 4; i++) {
            match(game, "addition", 1, i, true);
            idle(1600);
        }
        // After the last match, another 600 ms pass before the game starts the completion screen.
        idle(600);
        Intent result = shadowOf(game).getNextStartedActivity();
        assertTrue(game.isFinishing());
        // Four right matches without a mistake earn 3 stars.
        assertEquals(3, ((GameResult) result.getSerializableExtra("GAME_RESULT")).getStars());
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "match_expression");
        assertTrue(store.isLevelCompleted("addition", 1));
        assertEquals(3, store.getLevelInfo("addition", 1).stars);

        MatchExpressionGameCompletionActivity done =
                Robolectric.buildActivity(MatchExpressionGameCompletionActivity.class, result).setup().get();
        assertEquals("Congratulations!", text(done, R.id.titleText));
        assertEquals("Matched: 4/4", text(done, R.id.timeText));
        done.findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("level", 0));
        // Tapping next also saves level 2 as the game's current level.
        assertEquals(2, store.getProgress("match_expression").getLevel());
    }

    @Test
    public void decimalAndWholeValuesMatchTheirExpressions() {
        // Level 6 division has six expressions whose values may be decimal or whole, and each must
        // match the tile showing its value.
        MatchExpressionActivity game = startGame("division", 6);
        List<String> expressions = new LevelScores(game, "division", 6).loadPuzzle().getPuzzle().getExpressions();
        for (int i = 0; i < expressions.size(); i++) {
            match(game, "division", 6, i, true);
            idle(1600);
        }
        assertEquals("Solved: 6/6", text(game, R.id.tv_solved));
        assertEquals("Accuracy: 100%", text(game, R.id.tv_accuracy));
    }
}
