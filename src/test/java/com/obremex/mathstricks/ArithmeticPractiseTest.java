package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obremex.mathstricks.data.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.fragments.ResultFragment;
import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;

/** A level screen's start of ArithmeticPractise, played through to its result. */
@RunWith(RobolectricTestRunner.class)
public class ArithmeticPractiseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ArithmeticPractise activity;

    @Before
    public void setUp() {
        context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isPractiseSettingViewed", true).apply();
    }

    /** Each test gets its own database: the singleton would outlive the test's files. */
    @After
    public void closeDatabase() throws Exception {
        java.lang.reflect.Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) ((AppDatabase) field.get(null)).close();
        field.set(null, null);
    }

    /** The extras WorkoutActivity passes: its own (chapter, level) plus the mode. */
    private ArithmeticPractise start(boolean practise) {
        Intent intent = new Intent(context, ArithmeticPractise.class)
                .putExtra("chapterId", R.string.chapter_addition).putExtra("level", 1)
                .putExtra("isPractise", practise).putExtra("IS_FROM_FAVORITES", false);
        ActivityController<ArithmeticPractise> controller = Robolectric.buildActivity(ArithmeticPractise.class, intent).setup();
        activity = controller.get();
        activity.findViewById(R.id.menu_start).performClick();
        idle(0);
        return activity;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String problem() {
        return ((TextView) activity.findViewById(R.id.problemView)).getText().toString();
    }

    /** Types a + b for the shown "a + b" on the keypad, or wrong (one more) when asked. */
    private void type(boolean right) {
        String[] parts = problem().split(" \\+ ");
        int answer = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) + (right ? 0 : 1);
        for (char digit : String.valueOf(answer).toCharArray()) {
            activity.findViewById(activity.getResources().getIdentifier("keypad_" + digit, "id", context.getPackageName())).performClick();
        }
    }

    private int text(int id) {
        return Integer.parseInt(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void practiceJudgesTypedAnswersAndShowsTheResult() {
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit().putInt("noOfProblems", 2).apply();
        start(true);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment2"));
        assertTrue(problem().matches("\\d \\+ \\d"));
        type(true);
        idle(600);
        type(false);
        idle(2600);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
        assertEquals(1, text(R.id.first_card_count_text));
        assertEquals(1, text(R.id.second_card_count_text));
    }

    @Test
    public void aClearedTaskShowsStarsAndCoinsAndSavesTheRecordAndLevel() {
        // An earlier session of the level: CoinManager pays nothing for a level's first record.
        AppDatabase.getInstance(context).getCoinTransactionDao().insertRecords(entities.ChapterItem.create(
                UserIdProvider.getUserId(context), 1, 1, "addition", 1, new session.SessionSummary("5", 5, 5, 60), new java.util.Date()));
        start(false);
        for (int i = 0; i < 10; i++) {
            type(true);
            idle(0);
        }
        idle(0);
        ResultFragment result = (ResultFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment3");
        assertNotNull(result);
        assertEquals(10, text(R.id.first_card_count_text));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.starLayout).getVisibility());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.earn_coins).getVisibility());
        assertTrue(ChapterRepository.isLevelPassed(R.string.chapter_addition, 1));
        assertEquals(1, AppDatabase.getInstance(context).getCoinTransactionDao()
                .getRecords(UserIdProvider.getUserId(context), 1, 1, "addition", 1).size() - 1);
    }

    @Test
    public void aTimeoutCountsAsAMissInATimedPractice() {
        context.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE).edit()
                .putInt("noOfProblems", 2).putInt("timerValue", 5).apply();
        start(true);
        String first = problem();
        idle(5100);
        assertFalse(problem().isEmpty());
        idle(5100);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment3"));
        assertEquals(2, text(R.id.second_card_count_text));
    }
}
