/*
 * Robolectric tests cover the find-missing-number game: the setup screen, the scoring of single
 * answers, whole rounds passed or failed, and the star rule in ScoreCalculator. startGame first
 * saves a LevelProgress with the wanted current level under "missing_number", so the game opens on
 * that level without going through setup. answer reads the private correctAnswer field by
 * reflection to tap the right or a wrong option, then waits for the next puzzle. Completion tests
 * build MissingNumberGameCompletionActivity from the intent the finished game sent, then check
 * LevelManager and GameProgressStore for unlocks.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import gameprogress.GameProgressStore;
import levels.LevelManager;
import model.GameResult;
import model.LevelProgress;
import progress.ProgressStore;
import scoring.ScoreCalculator;

@RunWith(RobolectricTestRunner.class)
public class MissingNumberGameTest {

    /**
     * The four answer buttons, scanned in this order by answer.
     */
    private static final int[] OPTIONS = {R.id.option1Button, R.id.option2Button, R.id.option3Button, R.id.option4Button};

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FindMissingNumberActivity startGame(int level) {
        LevelProgress progress = new LevelProgress();
        progress.setCurrentLevel(level);
        new ProgressStore(RuntimeEnvironment.getApplication()).saveProgress("missing_number", progress);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMissingNumberActivity.class)
                .putExtra("game_id", "missing_number");
        return Robolectric.buildActivity(FindMissingNumberActivity.class, intent).setup().get();
    }

    /** Taps the right option, or a wrong one, and waits for the next puzzle. */
    private static void answer(FindMissingNumberActivity game, boolean right) {
        // Reads the field by name and casts it to int, so renaming that field or changing its type
        // breaks every test that answers.
        String correct = String.valueOf((int) ReflectionHelpers.getField(game, "correctAnswer"));
        for (int id : OPTIONS) {
            Button option = game.findViewById(id);
            // With right true this taps the option equal to the answer; with right false it taps
            // the first option that differs. Only one tap is made per call.
            if (option.getText().toString().equals(correct) == right) {
                option.performClick();
                break;
            }
        }
        // 1600 ms covers the pause before the next puzzle appears and the counters move on.
        idle(1600);
    }

    @Test
    public void setupShowsLocksAndStartsTheChosenLevel() {
        // A saved passing result for level 1 marks it ✓, opens level 2 and leaves level 3 locked.
        new ProgressStore(RuntimeEnvironment.getApplication(), "missing_number")
                .saveResult(new GameResult(1, "t", true, 100, 100, 9000L, 10, 10, 10, 60, 0L, false, 1, 0, 0, 3));
        MissingNumberGameSetupActivity setup = Robolectric.buildActivity(MissingNumberGameSetupActivity.class).setup().get();
        GridLayout grid = setup.findViewById(R.id.levelGrid);
        assertEquals(10, grid.getChildCount());
        assertEquals("1 ✓\nEasy", ((Button) grid.getChildAt(0)).getText().toString());
        assertEquals("🔒 3", ((Button) grid.getChildAt(2)).getText().toString());

        grid.getChildAt(2).performClick();
        assertEquals("Level 3 is still locked", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).performClick();
        // Choosing level 2 shows its name and the accuracy it needs to pass.
        assertEquals("Level 2 – Bigger steps", text(setup, R.id.levelTitleText));
        assertEquals("Required accuracy: 63% to pass", text(setup, R.id.statsText));
        setup.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(FindMissingNumberActivity.class.getName(), started.getComponent().getClassName());

        // The started intent alone must carry the chosen level, since the game then shows "Level
        // 2" on question 1 of 10.
        FindMissingNumberActivity game = Robolectric.buildActivity(FindMissingNumberActivity.class, started).setup().get();
        assertEquals("Level 2", text(game, R.id.levelTitle));
        assertEquals("1 / 10", text(game, R.id.progressText));
        assertTrue(text(game, R.id.questionText).contains("?"));
    }

    @Test
    public void rightAnswerScoresAndWrongOneCostsPointsAndTheStreak() {
        // At level 3 a right answer is worth 19 points and starts a streak of 1. A wrong one then
        // takes 5 points (19 to 14), resets the streak and leaves the correct count at 1.
        FindMissingNumberActivity game = startGame(3);
        answer(game, true);
        assertEquals("Points: 19", text(game, R.id.pointsText));
        assertEquals("1", text(game, R.id.streakText));
        assertEquals("2 / 10", text(game, R.id.progressText));

        answer(game, false);
        assertEquals("Points: 14", text(game, R.id.pointsText));
        assertEquals("0", text(game, R.id.streakText));
        assertEquals("1", text(game, R.id.correctCount));
    }

    @Test
    public void finishedRoundShowsAndSavesTheResultAndOpensTheNextLevel() {
        FindMissingNumberActivity game = startGame(1);
        // Ten right answers end the round; the game finishes and level 2 unlocks.
        for (int i = 0; i < 10; i++) answer(game, true);
        assertTrue(game.isFinishing());
        assertTrue(new LevelManager(RuntimeEnvironment.getApplication()).isLevelUnlocked(2));

        Intent result = shadowOf(game).getNextStartedActivity();
        MissingNumberGameCompletionActivity done = Robolectric.buildActivity(MissingNumberGameCompletionActivity.class, result).setup().get();
        assertEquals("Perfect!", text(done, R.id.titleText));
        assertEquals("10 / 10", text(done, R.id.attemptsText));
        assertEquals("Level 1 – Counting on", text(done, R.id.levelInfoText));
        // Next level moves the stored current level for missing_number from 1 to 2 and restarts
        // the game.
        done.findViewById(R.id.nextLevelButton).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(FindMissingNumberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, new GameProgressStore(RuntimeEnvironment.getApplication()).forGame("missing_number").currentLevel());
    }

    @Test
    public void failedRoundKeepsTheNextLevelLocked() {
        FindMissingNumberActivity game = startGame(1);
        // The first five answers are right and the last five wrong, giving 5 of 10. That fails:
        // the title says "Keep practising" and level 2 stays locked.
        for (int i = 0; i < 10; i++) answer(game, i < 5);
        MissingNumberGameCompletionActivity done = Robolectric.buildActivity(
                MissingNumberGameCompletionActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("Keep practising", text(done, R.id.titleText));
        assertFalse(done.findViewById(R.id.nextLevelButton).isEnabled());
        assertFalse(new LevelManager(RuntimeEnvironment.getApplication()).isLevelUnlocked(2));
    }

    @Test
    public void starsFollowAccuracyAndTime() {
        // The first two arguments are correct answers and questions, and the fourth is time in
        // milliseconds. Accuracy of 50%, 60%, 80% and 100% gives 0, 1, 2 and 3 stars. A 95% run
        // taking 200000 ms gets only 2.
        assertEquals(0, ScoreCalculator.compute(5, 10, 0, 10000L, 1, 0, 60));
        assertEquals(1, ScoreCalculator.compute(6, 10, 0, 60000L, 1, 0, 60));
        assertEquals(2, ScoreCalculator.compute(8, 10, 0, 60000L, 1, 0, 60));
        assertEquals(3, ScoreCalculator.compute(10, 10, 0, 20000L, 1, 0, 80));
        assertEquals(2, ScoreCalculator.compute(19, 20, 0, 200000L, 1, 0, 85));
    }
}
