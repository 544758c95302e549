/*
 * Drives the settings screen the way a user reaches it, from the home menu, clicks its rows and
 * the screens they start, and then checks what a fresh practice session reads back from the saved
 * choices. openSettings builds MainActivity and clicks the settings menu item. It passes the
 * recorded start to next, which asserts the target class and builds that activity from the very
 * same intent. startSession builds an addition level 1 practice session and presses start.
 * Preferences written in one step of a test are still there for later steps, so each test depends
 * on its own earlier clicks.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.DatabaseReset;
import com.obremex.mathstricks.reminder.ReminderSettingsActivity;
import com.obremex.mathstricks.settings.NumberPadOptions;
import com.obremex.mathstricks.settings.NumberPadResizing;
import com.obremex.mathstricks.settings.ProblemDisplayStyleOptions;
import com.obremex.mathstricks.settings.ProblemLayoutOptions;
import com.obremex.mathstricks.settings.TranslationRequestForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;

/** The settings screen from the home menu, the screens its rows open, and what the session then reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application context from Robolectric; its default preferences are the ones the settings
     * screens write and the session reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Closes the database singleton after every test, so the next test opens an instance of its
     * own instead of reusing this test's one.
     */
    @After
    public void tearDown() throws Exception {
        DatabaseReset.closeInstance();
    }

    /**
     * Moves the main looper clock forward 600 ms and runs everything that falls due in that time,
     * so posted and delayed work is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Starts the activity that the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest recorded start and removes it, so the next call sees the following one;
        // with nothing recorded it returns null and getComponent then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps its extras; setup takes the activity through
        // create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static SettingsActivity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        return next(home, SettingsActivity.class);
    }

    /** A practice session of addition level 1, as the level screen starts it. */
    private ArithmeticPractise startSession() {
        // Written before the session activity is built, so the flag already holds when the session
        // first reads ShowCasePref.
        context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isPractiseSettingViewed", true).apply();
        Intent intent = new Intent(context, ArithmeticPractise.class)
                .putExtra("chapterId", R.string.chapter_addition).putExtra("level", 1).putExtra("isPractise", true);
        ArithmeticPractise session = Robolectric.buildActivity(ArithmeticPractise.class, intent).setup().get();
        // The session only begins after menu_start is clicked; idle lets the work it posts run.
        session.findViewById(R.id.menu_start).performClick();
        idle();
        return session;
    }

    @Test
    public void soundAndVibrationSwitchesAreSavedAndReadBackByTheSession() {
        SettingsActivity settings = openSettings();
        // Sound is toggled through its row and vibration through the switch itself, so both paths
        // are covered. Each getBoolean default below is the opposite of the expected value, so the
        // check fails if the key was never written.
        settings.findViewById(R.id.rowSound).performClick();
        settings.findViewById(R.id.vibrationSwitch).performClick();
        assertTrue(prefs.getBoolean("sound_enabled", false));
        assertEquals(false, prefs.getBoolean("vibration_enabled", true));
        // A second settings screen is built so that the checked state must come back from
        // preferences rather than from the first screen's views.
        assertTrue(((android.widget.Checkable) openSettings().findViewById(R.id.soundSwitch)).isChecked());

        ArithmeticPractise session = startSession();
        assertEquals(R.drawable.ic_sound_on, shadowOf(((android.widget.ImageView) session.findViewById(R.id.sound_button)).getDrawable()).getCreatedFromResId());
        // A wrong answer is typed with vibration off, so the vibrator records 0 ms and only the
        // wrong-answer sound plays.
        ArithmeticPractiseTest.type(session, false);
        idle();
        assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The fragment's private soundPool field is read by reflection to reach the shadow that
        // records which sound resources were played.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(session.getSupportFragmentManager().findFragmentByTag("fragment2"), "soundPool"));
        assertTrue(sounds.wasResourcePlayed(R.raw.answer_wrong));
        assertFalse(sounds.wasResourcePlayed(R.raw.answer_right));
        // Two seconds of looper time pass before the right answer is typed, so the delayed work
        // queued after the wrong answer runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ArithmeticPractiseTest.type(session, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.answer_right));
    }

    @Test
    public void eachRowOpensItsScreen() {
        idle(); // the remote config defaults land first
        SettingsActivity settings = openSettings();
        // rows and screens are paired by index, so both arrays must stay the same length and in
        // the same order.
        int[] rows = {R.id.rowReminder, R.id.rowProblemDisplayStyle, R.id.rowProblemLayout, R.id.rowNumberPad,
                R.id.rowNumberPadResize, R.id.rowAnalytics, R.id.rowTranslate};
        Class<?>[] screens = {ReminderSettingsActivity.class, ProblemDisplayStyleOptions.class, ProblemLayoutOptions.class,
                NumberPadOptions.class, NumberPadResizing.class, MTWAnalyticsOverview.class, TranslationRequestForm.class};
        for (int i = 0; i < rows.length; i++) {
            // A row hidden by the config would fail here before its click is tried.
            assertEquals(View.VISIBLE, settings.findViewById(rows[i]).getVisibility());
            settings.findViewById(rows[i]).performClick();
            // Only the started intent is checked, and no screen is built. Each click adds one
            // start and each check takes one, which keeps the queue in step with the arrays.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void displayStyleAndLayoutChosenAndSavedAreWhatTheSessionUses() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rowProblemDisplayStyle).performClick();
        ProblemDisplayStyleOptions style = next(settings, ProblemDisplayStyleOptions.class);
        // radio1 selects a style and startButton saves it; the screen then finishes.
        style.findViewById(R.id.radio1).performClick();
        style.findViewById(R.id.startButton).performClick();
        assertTrue(style.isFinishing());

        settings.findViewById(R.id.rowProblemLayout).performClick();
        ProblemLayoutOptions layout = next(settings, ProblemLayoutOptions.class);
        // Its previews follow the display style just saved.
        ViewGroup preview = layout.findViewById(R.id.layoutOnePreview);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.modeTwoPanel).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.modeOnePanel).getVisibility());
        // radio0 is chosen but cancelled. The check passes whether the key was never written or
        // still holds 2, and either way radio0 was not saved.
        layout.findViewById(R.id.radio0).performClick();
        layout.findViewById(R.id.cancelButton).performClick();
        assertEquals(2, prefs.getInt("practise_layout_version", 2));
        settings.findViewById(R.id.rowProblemLayout).performClick();
        layout = next(settings, ProblemLayoutOptions.class);
        // The layout screen is opened again, and this time radio0 is saved with startButton.
        layout.findViewById(R.id.radio0).performClick();
        layout.findViewById(R.id.startButton).performClick();

        ArithmeticPractise session = startSession();
        assertNull(session.findViewById(R.id.sound_button)); // only layout 2 has it
        // The chosen layout shows the fraction-style problem area.
        assertEquals(View.VISIBLE, session.findViewById(R.id.fractionLayout).getVisibility());
        // Stacked: first operand, operator, second operand, one above the other.
        int[] stack = {R.id.operandOneText, R.id.operatorText, R.id.operandTwoText};
        for (int i = 1; i < stack.length; i++) {
            // Each view in the stack is compared with the one before it: its top must not lie
            // above that view's bottom.
            assertTrue(session.findViewById(stack[i - 1]).getBottom() <= session.findViewById(stack[i]).getTop());
        }
        // The addition chapter shows "+" as its operator.
        assertEquals("+", ((TextView) session.findViewById(R.id.operatorText)).getText().toString());
    }

    @Test
    public void numberPadScreensSaveTheirChoiceForTheSession() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rowNumberPad).performClick();
        // Clicking the switch saves the pad choice at once, and the screen is never closed.
        next(settings, NumberPadOptions.class).findViewById(R.id.phone_pad_switch).performClick();
        settings.findViewById(R.id.rowNumberPadResize).performClick();
        NumberPadResizing resizing = next(settings, NumberPadResizing.class);
        ((SeekBar) resizing.findViewById(R.id.number_pad_size)).setProgress(40);
        // Progress 40 is expected to store 30. The default of 50 keeps a missing write from
        // passing.
        assertEquals(30, prefs.getInt("problem_layout_weight", 50));

        ArithmeticPractise session = startSession();
        // The session gives the problem area weight 30 and the answer area 70, which add up to
        // 100.
        assertEquals(30f, ((LinearLayout.LayoutParams) session.findViewById(R.id.problemLayout).getLayoutParams()).weight, 0);
        assertEquals(70f, ((LinearLayout.LayoutParams) session.findViewById(R.id.answerLayout).getLayoutParams()).weight, 0);
        // The calculator pad has 7 8 9 on its top row.
        View seven = session.findViewById(R.id.keypad_7);
        // keypad_7's parent is its row and the grandparent holds the rows, so index 0 means 7 sits
        // in the top row.
        assertEquals(0, ((ViewGroup) seven.getParent().getParent()).indexOfChild((View) seven.getParent()));
    }

    @Test
    public void overviewShowsSavedProgressFiltersByChapterAndListsTasks() throws Exception {
        // Two passed addition levels and one stored session record give the overview something to
        // show.
        ChapterRepository.setLevelPassed(R.string.chapter_addition, 1, context);
        ChapterRepository.setLevelPassed(R.string.chapter_addition, 2, context);
        AppDatabase.getInstance(context).getCoinTransactionDao().insertRecords(entities.SessionRecord.create(
                UserIdProvider.getUserId(context), 1, 1, "addition", 2, new session.SessionSummary("5", 5, 0, 60), new java.util.Date()));
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rowAnalytics).performClick();
        MTWAnalyticsOverview overview = next(settings, MTWAnalyticsOverview.class);

        // The totals come from the same repository the overview uses, so the test hard-codes no
        // level counts.
        int total = ChapterRepository.getSummary(null, context).getTotal();
        int additionTotal = ChapterRepository.getSummary(R.string.chapter_addition, context).getTotal();
        assertEquals("2/" + total, ((TextView) overview.findViewById(R.id.progressText)).getText().toString());
        PieChart pie = overview.findViewById(R.id.pieChart);
        // The second pie entry is the part not yet passed, for example 30 levels in all with 2
        // passed gives 28.
        assertEquals(total - 2, pie.getData().getDataSet().getEntries().get(1).getValue(), 0);
        BarChart bars = overview.findViewById(R.id.barChart);
        assertEquals(ChapterRepository.getChapterIds().length, bars.getData().getDataSet().getEntries().size());
        // The bar for addition is 200 / additionTotal in integer division, that is 2 passed levels
        // times 100 over the chapter's levels: 10 levels gives 20, and 30 levels gives 6.
        assertEquals(200 / additionTotal, bars.getData().getDataSet().getEntries().get(0).getY(), 0);
        // The second chapter has nothing passed, so its bar is 0.
        assertEquals(0, bars.getData().getDataSet().getEntries().get(1).getY(), 0);

        ((Spinner) overview.findViewById(R.id.filterSpinner)).setSelection(1);
        idle();
        assertEquals("2/" + additionTotal, ((TextView) overview.findViewById(R.id.progressText)).getText().toString());
        assertEquals("Addition overview", pie.getCenterText().toString());

        ListView tasks = overview.findViewById(R.id.taskList);
        // The first task row is addition level 2, and clicking it starts a workout with the
        // chapter and level as extras.
        assertEquals("Addition, level 2", ((TextView) tasks.getAdapter().getView(0, null, tasks)).getText().toString());
        shadowOf(tasks).performItemClick(0);
        Intent workout = shadowOf(overview).getNextStartedActivity();
        // The chapter extra key is read from a string resource through the overview, not written
        // as a literal.
        assertEquals(R.string.chapter_addition, workout.getIntExtra(overview.getString(R.string.chapter_data), 0));
        assertEquals(2, workout.getIntExtra("level", 0));
    }

    @Test
    public void overviewWithNoTasksShowsTheEmptyMessageForTheCategory() {
        // Built with no intent and no saved progress, so there are no tasks to list.
        MTWAnalyticsOverview overview = Robolectric.buildActivity(MTWAnalyticsOverview.class).setup().get();
        TextView empty = overview.findViewById(R.id.emptyTasksMessage);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().contains("Beginner Mode"));
        assertEquals(View.GONE, overview.findViewById(R.id.taskList).getVisibility());
    }

    @Test
    public void translationFormOpensAMailWithTheTypedFields() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rowTranslate).performClick();
        TranslationRequestForm form = next(settings, TranslationRequestForm.class);
        ((EditText) form.findViewById(R.id.name)).setText("Ana");
        ((EditText) form.findViewById(R.id.language)).setText("Basque");
        ((EditText) form.findViewById(R.id.remarks)).setText("Chapter names & tips #2, 100% done");
        // Submitting starts a view intent with a mailto address whose subject and body are query
        // parameters.
        form.findViewById(R.id.submit).performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        String data = mail.getDataString();
        assertTrue(data.startsWith("mailto:support@company.example?subject="));
        // Everything after "&body=" (6 characters are skipped) is decoded. The "&", "#" and "%"
        // typed into the remarks must come back intact, so the form has to encode them. The body
        // starts and ends with a newline.
        assertEquals("\nName: Ana\nLanguage: Basque\nRemarks: Chapter names & tips #2, 100% done\n",
                Uri.decode(data.substring(data.indexOf("&body=") + 6)));
    }
}
