/*
 * Plays ArithmeticPractise end to end in Robolectric. Each test opens the session with the extras
 * a level screen passes, clicks the start menu, types answers on the keypad and advances the main
 * looper by fixed virtual times until the result fragment, tagged fragment3, appears. Practice
 * options come from the PracticeModeSettings preferences and task length from the static
 * AppConfig.questionsPerSet. These statics and the database are reset after each test. Shield
 * tests stock ShieldInventory before starting and answer the confirmation dialog. The static
 * type() helper is also called by NewUserTutorialsTest.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.slider.Slider;
import com.obremex.mathstricks.settings.PracticeModeSettings;

import org.robolectric.shadows.ShadowDialog;

import org.robolectric.RuntimeEnvironment;

import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.DatabaseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import app.answers.Answer;
import app.core.AppConfig;
import app.fragments.ResultFragment;
import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;
import app.shields.ShieldInventory;
import app.shields.ShieldType;

/** A level screen's start of ArithmeticPractise, played through to its result. */
@RunWith(RobolectricTestRunner.class)
public class ArithmeticPractiseTest {
    /**
     * The application context used for preferences, the database and the shield inventory.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The session under test. open() and the recreation test assign it, and every view helper
     * reads from it.
     */
    private ArithmeticPractise activity;

    @Before
    public void setUp() {
        // Marks the practice-settings tutorial as seen, so its overlay never covers the controls
        // these tests click.
        context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isPractiseSettingViewed", true).apply();
    }

    /** Each test gets its own database: the singleton would outlive the test's files. */
    @After
    public void closeDatabase() throws Exception {
        DatabaseReset.closeInstance();
        // Tests change these static fields. Restoring 10 and false keeps later tests on the
        // defaults, and aClearedTask relies on 10 questions.
        AppConfig.questionsPerSet = 10;
        AppConfig.APPTESTMODE = false;
    }

    /** The extras WorkoutActivity passes: its own (chapter, level) plus the mode. */
    private ArithmeticPractise start(boolean practise) {
        // Chapter, level 1 and the practise flag are the extras this test treats as the values a
        // level screen sends.
        return open(new Intent(context, ArithmeticPractise.class)
                .putExtra("chapterId", R.string.chapter_addition).putExtra("level", 1)
                .putExtra("isPractise", practise).putExtra("IS_FROM_FAVORITES", false));
    }

    private ArithmeticPractise open(Intent intent) {
        // setup() runs the activity through create, start and resume before the start menu can be
        // clicked.
        ActivityController<ArithmeticPractise> controller = Robolectric.buildActivity(ArithmeticPractise.class, intent).setup();
        activity = controller.get();
        // The session starts only after the start menu is clicked. idle(0) runs whatever that
        // click posted, so the first problem is on screen on return.
        activity.findViewById(R.id.menu_start).performClick();
        idle(0);
        return activity;
    }

    private void idle(long millis) {
        // Advances the virtual clock by millis and runs every delayed runnable due in that span.
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String problem() {
        return ((TextView) activity.findViewById(R.id.problemView)).getText().toString();
    }

    private void type(boolean right) {
        type(activity, right);
    }

    /** Types a + b for the session's shown "a + b" on the keypad, or wrong (one more) when asked. */
    static void type(Activity session, boolean right) {
        // Splitting on " + " works only for addition problems. For "3 + 4" it types 7, or 8 when
        // right is false.
        String[] parts = ((TextView) session.findViewById(R.id.problemView)).getText().toString().split(" \\+ ");
        int answer = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) + (right ? 0 : 1);
        // Each digit is clicked on the keypad view named keypad_<digit>, looked up by name. An
        // answer of 12 clicks keypad_1 and then keypad_2.
        for (char digit : String.valueOf(answer).toCharArray()) {
            session.findViewById(session.getResources().getIdentifier("keypad_" + digit, "id", session.getPackageName())).performClick();
        }
    }

    private int text(int id) {
        // Reads a counter view as an int. Non-numeric text throws NumberFormatException and fails
        // the test.
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void practiceJudgesTypedAnswersAndShowsTheResult() {
        // A practice limited to two problems through the saved setting.
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit().putInt("noOfProblems", 2).apply();
        start(true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment2"));
        // Level 1 problems must be single-digit sums in the "a + b" form that type() parses.
        assertTrue(problem().matches("\\d \\+ \\d"));
        type(true);
        // 600 ms lets the next question appear after a right answer. The final wrong answer needs
        // 2600 ms before the result fragment is shown.
        idle(600);
        type(false);
        idle(2600);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
        // The first card counts the one right answer and the second counts the one wrong answer.
        assertEquals(1, text(R.id.first_card_count_text));
        assertEquals(1, text(R.id.second_card_count_text));
    }

    @Test
    public void aClearedTaskShowsStarsAndCoinsAndSavesTheRecordAndLevel() {
        // A task, because isPractise is false, with the default ten questions.
        start(false);
        for (int i = 0; i < 10; i++) {
            type(true);
            // In a task, idle(0) between right answers is enough to reach the next question.
            idle(0);
        }
        idle(0);
        ResultFragment result = (ResultFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment3");
        assertNotNull(result);
        assertEquals(10, text(R.id.first_card_count_text));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.starLayout).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.earn_coins).getVisibility());
        // Ten right answers mark addition level 1 as passed.
        assertTrue(ChapterRepository.isLevelPassed(R.string.chapter_addition, 1));
        // Exactly one coin record is stored for this user, chapter and level.
        assertEquals(1, AppDatabase.getInstance(context).getCoinTransactionDao()
                .getRecords(UserIdProvider.getUserId(context), 1, 1, "addition", 1).size());
        // The level's first clear pays too.
        assertEquals(text(R.id.coins_label), com.obremex.mathstricks.gamification.coins.CoinManager.getInstance(context).getBalance());
    }

    @Test
    public void aTimeoutCountsAsAMissInATimedPractice() {
        // Practice with two problems and a timer value of 5. Each idle(5100) passes one timer
        // period plus a margin.
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit()
                .putInt("noOfProblems", 2).putInt("timerValue", 5).apply();
        start(true);
        String first = problem();
        idle(5100);
        // The first timeout moves on to a second problem instead of ending the session.
        assertFalse(problem().isEmpty());
        idle(5100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
        // Both timeouts count as misses.
        assertEquals(2, text(R.id.second_card_count_text));
    }

    /** Presses a result button after a one-question session and returns where the host went. */
    private Intent press(boolean practise, int button) {
        // One question in either mode, so a single right answer ends the session. 2100 ms lets the
        // result buttons appear.
        AppConfig.questionsPerSet = 1;
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit().putInt("noOfProblems", 1).apply();
        start(practise);
        type(true);
        idle(2100);
        activity.findViewById(button).performClick();
        // Every result button finishes the session and starts another screen, which is returned
        // here.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachResultButtonGoesWhereTheHostSendsIt() {
        // Each press() opens a fresh session, so every button is tested on its own result screen.
        assertEquals(MainActivity.class.getName(), press(false, R.id.home_button).getComponent().getClassName());
        Intent ok = press(false, R.id.next_button);
        assertEquals(ChapterStickyListActivity.class.getName(), ok.getComponent().getClassName());
        // Next keeps the chapter, so the level list reopens on addition.
        assertEquals(R.string.chapter_addition, ok.getIntExtra("chapterId", 0));
        Intent again = press(true, R.id.play_again_button);
        assertEquals(ArithmeticPractise.class.getName(), again.getComponent().getClassName());
        // Play again repeats the practice, keeping isPractise true.
        assertTrue(again.getBooleanExtra("isPractise", false));
        Intent switched = press(true, R.id.switch_to_test);
        assertEquals(ArithmeticPractise.class.getName(), switched.getComponent().getClassName());
        // From practice, switch_to_test restarts the same screen as a task.
        assertFalse(switched.getBooleanExtra("isPractise", true));
        // In a task the same link reports EndTest: the next level's task screen.
        Intent next = press(false, R.id.switch_to_test);
        assertEquals(WorkoutActivity.class.getName(), next.getComponent().getClassName());
        // The level sent is one more than the level just cleared: 1 + 1 = 2.
        assertEquals(2, next.getIntExtra("level", 0));
    }

    @Test
    public void inTestModeTheRecommendedSwitchAfterAMissedTaskStartsPractice() throws InterruptedException {
        // Test mode, with a one-question task.
        AppConfig.APPTESTMODE = true;
        AppConfig.questionsPerSet = 1;
        start(false);
        type(false);
        // In a task a wrong entry does not end the question. 10100 ms lets it time out and the
        // result open.
        idle(10100);
        android.view.View row = activity.findViewById(R.id.switchLayout);
        // Polls up to 100 times with a 20 ms real sleep, about 2 s at most, because the
        // recommendation comes from another thread. idle(0) then runs the result it posts.
        for (int i = 0; i < 100 && row.getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(20); // the recommendation is looked up off the main thread
            idle(0);
        }
        row.performClick();
        assertTrue(activity.isFinishing());
        // The recommended switch starts a practice session.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPractise", false));
    }

    @Test
    public void endingATaskFromThePauseScreenAfterTheSessionWasRecreatedShowsTheResult() {
        ActivityController<ArithmeticPractise> controller = Robolectric.buildActivity(ArithmeticPractise.class, new Intent(context, ArithmeticPractise.class)
                .putExtra("chapterId", R.string.chapter_addition).putExtra("level", 1).putExtra("isPractise", false)).setup();
        controller.get().findViewById(R.id.menu_start).performClick();
        idle(0);
        // This button opens the pause screen for a result. Its intent is kept so the reply can be
        // delivered later.
        controller.get().findViewById(R.id.tf_side_three_button).performClick();
        Intent pause = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate() replaces the activity, so the result must reach the new instance, which has
        // to still know the session it is ending.
        controller.recreate();
        activity = controller.get();
        // The pause screen replies with EndTest, which should end the task and show the result.
        shadowOf(activity).receiveResult(pause, Activity.RESULT_OK, app.types.ResultAction.EndTest.toIntent());
        idle(0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
    }

    /** The settings screen, opened from a practice session's settings key. */
    private PracticeModeSettings openSettings() {
        start(true);
        activity.findViewById(R.id.settings_icon).performClick();
        // Settings are opened for a result, and that same intent builds the settings activity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PracticeModeSettings.class, intent).setup().get();
    }

    @Test
    public void practiceSettingsSaveTheChoicesAndStartASessionWithThem() {
        PracticeModeSettings settings = openSettings();
        // The settings are shown in a dialog that holds the sliders, switches and start button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Slider) dialog.findViewById(R.id.problemCountSlider)).setValue(1);
        ((Slider) dialog.findViewById(R.id.timerSlider)).setValue(5);
        // Start saves the chosen values, finishes the settings screen and starts a session, which
        // open() then plays.
        dialog.findViewById(R.id.startButton).performClick();
        assertEquals(5, context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).getInt("timerValue", 0));
        assertTrue(settings.isFinishing());
        open(shadowOf(settings).getNextStartedActivity());
        type(true);
        idle(0);
        // The slider set one problem, so one right answer ends the session with a count of 1.
        assertEquals(1, text(R.id.first_card_count_text));
    }

    @Test
    public void aMovedSliderKeepsStartOnWhenASwitchIsTurnedBack() {
        openSettings();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.View decor = dialog.getWindow().getDecorView();
        // Measuring and laying out the decor at 1080 px wide gives the slider a real width, so the
        // touch below lands at a known position.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        Slider count = dialog.findViewById(R.id.problemCountSlider);
        long now = android.os.SystemClock.uptimeMillis();
        float x = count.getWidth() * 0.25f, y = count.getHeight() / 2f;
        // A tap a quarter of the way along must move the value away from 20.
        count.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        count.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(count.getValue() != 20);
        android.view.View start = dialog.findViewById(R.id.startButton);
        assertTrue(start.isEnabled());
        // Turning the switch on and back off must leave start enabled, because the slider move
        // already counts as a change.
        dialog.findViewById(R.id.explanationSwitch).performClick();
        dialog.findViewById(R.id.explanationSwitch).performClick();
        assertTrue(start.isEnabled());
    }

    @Test
    public void aMistakeShieldInStockTurnsATimeoutIntoARightAnswer() {
        // A one-question task with one mistake shield in stock. Its tutorial is marked seen so no
        // overlay covers the confirmation.
        AppConfig.questionsPerSet = 1;
        ShieldInventory.getInstance(context).addShield(ShieldType.MISTAKE_SHIELD, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isMistakeShieldViewed", true).apply();
        start(false);
        // 10100 ms with no entry times the question out, and the session then offers the shield.
        idle(10100);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shield_confirmation");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2600);
        // Confirming spends the only shield and scores the timed-out question as right: 1 right, 0
        // wrong.
        assertEquals(0, ShieldInventory.getInstance(context).getCount(ShieldType.MISTAKE_SHIELD));
        assertEquals(1, text(R.id.first_card_count_text));
        assertEquals(0, text(R.id.second_card_count_text));
    }

    @Test
    public void aTaskTimeoutAfterAWrongEntryShowsTheAnswerAndAfterNoEntryTimeUp() {
        AppConfig.questionsPerSet = 2;
        start(false);
        // The first question gets a wrong entry and then times out. The second times out with
        // nothing typed. Each idle(10100) covers one timeout.
        type(false);
        idle(10100);
        idle(10100);
        List<Answer> answers = activity.getSupportFragmentManager().findFragmentByTag("fragment3").getArguments().getParcelableArrayList("resultList");
        assertTrue(answers.get(0).getFeedbackText().startsWith("Answer: "));
        assertTrue(answers.get(1).getFeedbackText().startsWith("Time up! "));
        assertEquals(2, text(R.id.second_card_count_text));
    }

    private String cardLabel(int card) {
        // The label sits two levels down: the first child of the card's first child.
        return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(card)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void afterATimeFreezeTheKeypadTakesEveryAnswerToTheEnd() {
        AppConfig.questionsPerSet = 3;
        ShieldInventory.getInstance(context).addShield(ShieldType.TIME_FREEZE, 1);
        start(false);
        // A tutorial overlay is showing at this point and is closed before the freeze button is
        // reached.
        NewUserTutorialsTest.dismiss(activity);
        assertEquals("Time freeze", cardLabel(R.id.btnTimeFreeze));
        activity.findViewById(R.id.btnTimeFreeze).performClick();
        idle(0);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shield_confirmation");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, 2600 ms passes before typing. Then each right answer plus 600 ms
        // reaches the next question, until all three are answered.
        idle(2600);
        for (int i = 0; i < 3; i++) {
            type(true);
            idle(600);
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
        assertEquals(3, text(R.id.first_card_count_text));
    }

    @Test
    public void aSkipShieldInStockIsOfferedAndSkipsTheQuestion() {
        AppConfig.questionsPerSet = 2;
        ShieldInventory.getInstance(context).addShield(ShieldType.SKIP_QUESTION, 1);
        start(false);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btnSkipQuestion).getVisibility());
        assertEquals("Skip question", cardLabel(R.id.btnSkipQuestion));
        String skipped = problem();
        activity.findViewById(R.id.btnSkipQuestion).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // 1600 ms lets the skip take effect before stock and the button are checked.
        idle(1600);
        assertEquals(0, ShieldInventory.getInstance(context).getCount(ShieldType.SKIP_QUESTION));
        // Spending the only skip shield hides its button.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.btnSkipQuestion).getVisibility());
        type(true);
        idle(600);
        List<Answer> answers = activity.getSupportFragmentManager().findFragmentByTag("fragment3").getArguments().getParcelableArrayList("resultList");
        // The skipped question stays in the results with the skip icon, but only the question
        // actually answered counts as right, so the count is 1.
        assertEquals(skipped, answers.get(0).getQuestion());
        assertEquals(R.drawable.ic_skip_question_answer, answers.get(0).getStatusIcon());
        assertEquals(1, text(R.id.first_card_count_text));
    }
}
