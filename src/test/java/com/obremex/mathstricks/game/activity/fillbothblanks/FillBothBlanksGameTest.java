/*
 * Exercises the fill-both-blanks game. A round asks five questions that show an operator and a
 * result. The test types two numbers into the blanks and taps check. After the last answer, or
 * when the clock runs out, the game finishes and starts its completion screen with a GameResult.
 * ProgressStore under "both_blanks" keeps stars and the unlocked level, which the setup screen
 * reads to choose its starting category and level. The main looper is idled to run the round clock
 * and to let the setup screen build its level grid.
 */
package com.obremex.mathstricks.game.activity.fillbothblanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;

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

@RunWith(RobolectricTestRunner.class)
public class FillBothBlanksGameTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FillBothBlanksActivity startGame(String category, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillBothBlanksActivity.class)
                .putExtra("category", category).putExtra("level", level).putExtra("game_id", "both_blanks");
        return Robolectric.buildActivity(FillBothBlanksActivity.class, intent).setup().get();
    }

    private static int result(Activity game) {
        // Drops the first two characters of the result text and parses the rest as the target
        // number.
        return Integer.parseInt(text(game, R.id.resultText).substring(2));
    }

    private static void fill(Activity game, Object first, Object second) {
        ((TextView) game.findViewById(R.id.firstBlank)).setText(String.valueOf(first));
        ((TextView) game.findViewById(R.id.secondBlank)).setText(String.valueOf(second));
        game.findViewById(R.id.checkButton).performClick();
    }

    /** Fills the blanks with the result and a neutral number (0 or 1), which fits every operation. */
    private static void answer(Activity game, boolean right) {
        // Plus and minus leave a number unchanged with 0, while times and divide leave it
        // unchanged with 1.
        boolean adds = text(game, R.id.operatorText).equals("+") || text(game, R.id.operatorText).equals("\u2212");
        // A right answer pairs the result with its neutral number, so 12 + 0, 12 − 0, 12 × 1 or 12
        // ÷ 1 all give 12. A wrong answer swaps the neutral numbers, giving for example 12 + 1 =
        // 13 or 12 ÷ 0.
        fill(game, result(game), adds == right ? 0 : 1);
    }

    private static Intent playRound(String category, int wrongAnswers) {
        FillBothBlanksActivity game = startGame(category, 1);
        // The first wrongAnswers questions get wrong answers and the rest get right ones. After
        // five answers the game must be finishing.
        for (int i = 0; i < 5; i++) answer(game, i >= wrongAnswers);
        assertTrue(game.isFinishing());
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void setupStartsTheChosenCategoryAndLevel() {
        FillBothBlanksGameSetupActivity setup = Robolectric.buildActivity(FillBothBlanksGameSetupActivity.class).setup().get();
        idle(100);
        GridLayout grid = setup.findViewById(R.id.levelGrid);
        // Ten level buttons; with nothing saved, level 2 is shown locked.
        assertEquals(10, grid.getChildCount());
        assertEquals("🔒 2", ((Button) grid.getChildAt(1)).getText().toString());
        setup.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals(FillBothBlanksActivity.class.getName(), started.getComponent().getClassName());
        // With no saved progress, the setup starts addition at level 1.
        assertEquals("addition", started.getStringExtra("category"));
        assertEquals(1, started.getIntExtra("level", -1));
        assertEquals("both_blanks", started.getStringExtra("game_id"));
    }

    @Test
    public void numbersThatMakeTheEquationTrueScoreAndOthersAreWrong() {
        FillBothBlanksActivity game = startGame("multiplication", 1);
        assertEquals("Multiplication · level 1 · Warm-up", text(game, R.id.levelTitle));
        assertEquals("×", text(game, R.id.operatorText));
        answer(game, true);
        assertEquals("Correct!", text(game, R.id.feedbackText));
        assertEquals("Points: 10", text(game, R.id.scoreText));
        assertEquals("Question 2 / 5", text(game, R.id.progressText));
        answer(game, false);
        // A wrong answer shows an example that fits and leaves the score at 10.
        assertTrue(text(game, R.id.feedbackText).startsWith("Wrong – for example"));
        assertEquals("Points: 10", text(game, R.id.scoreText));
        // Checking again without filling the blanks is judged wrong as well.
        game.findViewById(R.id.checkButton).performClick();
        assertTrue(text(game, R.id.feedbackText).startsWith("Wrong"));
    }

    @Test
    public void divisionTakesOnlyWholeQuotientsAndNoZeroDivisor() {
        FillBothBlanksActivity game = startGame("division", 1);
        assertEquals("÷", text(game, R.id.operatorText));
        // 0 ÷ 0 is wrong because the divisor is zero.
        fill(game, 0, 0);
        // An odd dividend over 2 has no whole quotient. For a result of 3, 7 ÷ 2 is 3.5, so it
        // scores nothing.
        fill(game, 2 * result(game) + 1, 2);
        assertEquals("Points: 0", text(game, R.id.scoreText));
        // Twice the result over 2 gives exactly the result, the first point of this round.
        fill(game, 2 * result(game), 2);
        assertEquals("Correct!", text(game, R.id.feedbackText));
        assertEquals("Points: 10", text(game, R.id.scoreText));
    }

    @Test
    public void roundEndShowsAndSavesTheResultAndSetupOffersTheNextLevel() {
        Intent end = playRound("subtraction", 0);
        assertEquals(FillBothBlanksGameCompletionActivity.class.getName(), end.getComponent().getClassName());
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "both_blanks");
        // Five right answers out of five earn 3 stars and unlock level 2 of 10.
        assertEquals(3, store.getLevelInfo("subtraction", 1).stars);
        assertEquals(2, store.getUnlockedLevel("subtraction", 10));

        FillBothBlanksGameCompletionActivity done = Robolectric.buildActivity(FillBothBlanksGameCompletionActivity.class, end).setup().get();
        assertEquals("Perfect!", text(done, R.id.titleView));
        assertEquals("Correct: 5", text(done, R.id.correctView));
        assertEquals("Accuracy: 100.0%", text(done, R.id.accuracyView));
        assertEquals("Subtraction – Subtract the numbers – level 1 (Warm-up)", text(done, R.id.messageView));
        assertEquals("Next: level 2", text(done, R.id.nextButton));

        done.findViewById(R.id.nextButton).performClick();
        Intent next = shadowOf(done).getNextStartedActivity();
        assertEquals(FillBothBlanksActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("level", -1));

        // A new setup screen reads the saved progress, so starting it picks subtraction at level 2
        // instead of the addition default.
        FillBothBlanksGameSetupActivity setup = Robolectric.buildActivity(FillBothBlanksGameSetupActivity.class).setup().get();
        idle(100);
        setup.findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(setup).getNextStartedActivity();
        assertEquals("subtraction", started.getStringExtra("category"));
        assertEquals(2, started.getIntExtra("level", -1));
    }

    @Test
    public void tooFewRightAnswersOrTimeOutFailTheLevel() {
        // Three wrong and two right answers fail level 1: the next button is disabled and level 2
        // stays locked.
        Intent end = playRound("addition", 3);
        FillBothBlanksGameCompletionActivity done = Robolectric.buildActivity(FillBothBlanksGameCompletionActivity.class, end).setup().get();
        assertEquals("Level not passed", text(done, R.id.titleView));
        assertEquals("Not enough right answers this time.", text(done, R.id.summaryView));
        assertFalse(done.findViewById(R.id.nextButton).isEnabled());
        assertEquals(1, new ProgressStore(RuntimeEnvironment.getApplication(), "both_blanks").getUnlockedLevel("addition", 10));

        FillBothBlanksActivity game = startGame("addition", 1);
        answer(game, true);
        // After one answer, 100 idle seconds end the round on time. The completion screen then
        // reports one of five answered.
        idle(100_000);
        assertTrue(game.isFinishing());
        Intent late = shadowOf(game).getNextStartedActivity();
        done = Robolectric.buildActivity(FillBothBlanksGameCompletionActivity.class, late).setup().get();
        assertEquals("Time is up before the last question.", text(done, R.id.summaryView));
        assertEquals("Answered 1 of 5", text(done, R.id.detailView));
    }

    @Test
    public void leavingARoundPausesItsClockAndResumeContinuesIt() {
        // No level or game id is given here, so the activity runs with its defaults for those
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FillBothBlanksActivity.class).putExtra("category", "addition");
        ActivityController<FillBothBlanksActivity> controller = Robolectric.buildActivity(FillBothBlanksActivity.class, intent).setup();
        FillBothBlanksActivity game = controller.get();
        idle(10_000);
        String stood = text(game, R.id.timerText);
        controller.pause();
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paused", ((TextView) pause.findViewById(R.id.alertTitle)).getText().toString());
        TypedValue surface = new TypedValue();
        // Resolves the dialog theme's surface colour so each button's text colour can be compared
        // against it.
        pause.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorSurface, surface, true);
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // 4.5 is the WCAG contrast ratio for normal text, so both buttons must meet it on the
            // dialog surface.
            assertTrue(ColorUtils.calculateContrast(pause.getButton(button).getCurrentTextColor(), surface.data) >= 4.5);
        }
        // 200 paused seconds change neither the timer text nor whether the round is finishing.
        idle(200_000);
        assertFalse(game.isFinishing());
        assertEquals(stood, text(game, R.id.timerText));
        controller.resume();
        pause.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 10 s played before pausing plus 89 s stays under the limit; 2 s more pass it, which
        // gives the 100 s checked below.
        idle(89_000);
        assertFalse(game.isFinishing());
        idle(2_000);
        assertTrue(game.isFinishing());
        GameResult result = (GameResult) shadowOf(game).getNextStartedActivity().getSerializableExtra("GAME_RESULT");
        assertEquals(100, result.getTimeMillis() / 1000); // 10 s + 90 s played, the pause not counted
    }
}
