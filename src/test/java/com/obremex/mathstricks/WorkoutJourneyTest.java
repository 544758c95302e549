/*
 * Follows the workout path through the app: the home screen, the quick tour, a chapter's level
 * list, the level screen, the countdown and the result dialog, plus favourites and the trainer
 * list. Each screen is built from the intent the one before it started. start sets the target
 * class on the intent, so a bare intent or a recorded one can be used, and runs due main-looper
 * work. level builds the chapter and level extras shared by most tests.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.obremex.mathstricks.gamification.coins.CoinStatisticsActivity;
import com.obremex.mathstricks.gamification.shields.ShieldShopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import app.answers.Answer;
import app.core.AppConfig;
import app.practise.PractiseMode;
import app.streaks.StreakManager;
import enums.TaskStatus;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Home screen → Workout tab → quick tour → chapter's levels → level screen → session, and around it. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutJourneyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int addition = R.string.chapter_addition;

    @Before
    public void setUp() {
        // Set before any screen is built, so every test starts with the workout showcase flag
        // already true.
        context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).edit().putBoolean("isWorkoutModeViewed", true).apply();
    }

    /**
     * idle(0) runs only the work that is already due, without moving the clock.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the oldest recorded start and removes it; it returns null when nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass replaces whatever component the intent had, so intents read back from screens
        // can be built again.
        T activity = Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
        idle(0);
        return activity;
    }

    private Intent level(int level) {
        return new Intent().putExtra("chapterId", addition).putExtra("level", level);
    }

    @Test
    public void workoutTabShowsChaptersWithProgressAndOpensShopAndStatistics() {
        MainActivity home = start(MainActivity.class, new Intent());
        // The workout tab is the pager's first page.
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.view_pager)).getCurrentItem());
        LinearLayout chapters = home.findViewById(R.id.chapterListContainer);
        assertEquals(8, chapters.getChildCount());
        assertEquals("Addition", ((TextView) chapters.getChildAt(0).findViewById(R.id.chapterTitle)).getText().toString());
        // With no passed levels the first chapter shows 0%.
        assertEquals("0%", ((TextView) chapters.getChildAt(0).findViewById(R.id.progressText)).getText().toString());
        assertEquals(String.valueOf(StreakManager.getInstance(home).getStreak()), text(home, R.id.streakCountText));
        assertTrue(text(home, R.id.coinDisplayView).contains("0"));
        home.findViewById(R.id.shieldShopContainer).performClick();
        assertEquals(ShieldShopActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.coinStatsContainer).performClick();
        assertEquals(CoinStatisticsActivity.class.getName(), next(home).getComponent().getClassName());
    }


    @Test
    public void firstChapterTapPagesThroughTheQuickTourToTheChapter() {
        // A static flag keeps its value between tests in the same JVM, so it is reset here to make
        // the first chapter tap go through the tour.
        AppConfig.tutorialShown = false;
        MainActivity home = start(MainActivity.class, new Intent());
        ((LinearLayout) home.findViewById(R.id.chapterListContainer)).getChildAt(0).performClick();
        Intent tour = next(home);
        assertEquals(WizardQuickTourActivity.class.getName(), tour.getComponent().getClassName());
        WizardQuickTourActivity wizard = start(WizardQuickTourActivity.class, tour);
        // Three taps on next page through the tour, and the last one starts the chapter list.
        for (int page = 0; page < 3; page++) wizard.findViewById(R.id.nextButton).performClick();
        Intent chapter = next(wizard);
        assertEquals(ChapterStickyListActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(addition, chapter.getIntExtra("chapterId", 0));

        // A new home screen after the tour: tapping the second chapter goes straight to its list.
        MainActivity again = start(MainActivity.class, new Intent());
        ((LinearLayout) again.findViewById(R.id.chapterListContainer)).getChildAt(1).performClick();
        Intent direct = next(again);
        assertEquals(ChapterStickyListActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(R.string.chapter_subtraction, direct.getIntExtra("chapterId", 0));
    }

    @Test
    public void levelListRefusesALockedLevelAndOpensAnOpenOne() {
        ChapterStickyListActivity list = start(ChapterStickyListActivity.class, level(0));
        assertEquals("0%", text(list, R.id.chapter_progress_text));
        ListView rows = ((StickyListHeadersListView) list.findViewById(R.id.chapter_sticky_list_view)).getWrappedList();
        // Ten rows, one for each level of the chapter.
        assertEquals(10, rows.getCount());
        // Position 1, level 2, is locked, so a warning toast appears and nothing starts.
        rows.performItemClick(null, 1, 0);
        assertEquals(context.getString(R.string.location_warning_10), ShadowToast.getTextOfLatestToast());
        assertNull(next(list));
        // Position 0, level 1, is open and starts the level screen with level 1.
        rows.performItemClick(null, 0, 0);
        Intent workout = next(list);
        assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
        assertEquals(1, workout.getIntExtra("level", 0));
        // Back from the list starts the home screen explicitly.
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void feedbackOnADeviceWithoutAMailAppSaysSoAndTheListStays() {
        ChapterStickyListActivity list = start(ChapterStickyListActivity.class, level(0));
        // With activity checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, as on a device without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.showFeedbackDialog("Addition - 1", 1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("This activity is currently not supported"));
        // The failure is shown as a toast, and the list screen stays open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void levelScreenStartsTaskAfterCountdownAndPractice() {
        WorkoutActivity workout = start(WorkoutActivity.class, level(1));
        assertEquals("Level 1 of 10", text(workout, R.id.subtitle));
        // The practice button starts a session flagged as practice.
        workout.findViewById(R.id.practiseBtn).performClick();
        Intent practice = next(workout);
        assertEquals(ArithmeticPractise.class.getName(), practice.getComponent().getClassName());
        assertTrue(practice.getBooleanExtra("isPractise", false));

        // A new level screen is built, since the first one's start was already taken.
        workout = start(WorkoutActivity.class, level(1));
        workout.findViewById(R.id.workoutTextView).performClick();
        Intent countdown = next(workout);
        assertEquals(CountDownActivity.class.getName(), countdown.getComponent().getClassName());
        CountDownActivity count = start(CountDownActivity.class, countdown);
        // After three seconds the countdown shows its start text and starts the real task.
        idle(3000);
        assertEquals(context.getString(R.string.start), text(count, R.id.countDownText));
        Intent task = next(count);
        assertEquals(ArithmeticPractise.class.getName(), task.getComponent().getClassName());
        // The default is true, so a missing extra fails the check.
        assertFalse(task.getBooleanExtra("isPractise", true));
        assertEquals(addition, task.getIntExtra("chapterId", 0));

        ActivityController<WorkoutActivity> turned = Robolectric.buildActivity(WorkoutActivity.class, level(1).setClass(context, WorkoutActivity.class)).setup();
        // Recreating the activity as on a configuration change must set the background image
        // again.
        turned.recreate();
        assertNotNull(((ImageView) turned.get().findViewById(R.id.background_image)).getDrawable());

        WorkoutActivity back = start(WorkoutActivity.class, level(2));
        // Back from a level screen returns to its chapter's list.
        back.onBackPressed();
        assertEquals(addition, next(back).getIntExtra("chapterId", 0));
    }

    @Test
    public void favouriteToggleAddsTheLevelToTheFavoritesTabAndRemovesIt() {
        WorkoutActivity workout = start(WorkoutActivity.class, level(3));
        // Liking the level makes it a favourite, and SHOW_FAVORITES opens home on the favourites
        // tab.
        workout.findViewById(R.id.feedback_like).performClick();
        MainActivity home = start(MainActivity.class, new Intent().putExtra("SHOW_FAVORITES", true));
        ViewPager2 pager = home.findViewById(R.id.view_pager);
        assertEquals("Favorites", ((app.ui.TitledFragmentAdapter) pager.getAdapter()).getTitle(pager.getCurrentItem()));
        ListView rows = ((StickyListHeadersListView) home.findViewById(R.id.stickylistView)).getWrappedList();
        assertEquals(1, rows.getCount());
        // The only favourite row opens level 3 again.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent again = next(home);
        assertEquals(WorkoutActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("level", 0));

        WorkoutActivity fromFavorites = start(WorkoutActivity.class, again);
        // Disliking removes the favourite. Back then asks home for the favourites tab, which is
        // now empty.
        fromFavorites.findViewById(R.id.feedback_dislike).performClick();
        fromFavorites.onBackPressed();
        Intent back = next(fromFavorites);
        assertTrue(back.getBooleanExtra("SHOW_FAVORITES", false));
        MainActivity emptied = start(MainActivity.class, back);
        assertEquals(context.getString(R.string.favorites_empty), text(emptied, R.id.favoritesEmptyText));
    }

    @Test
    public void resultDialogShowsTheScoreAndTheProblemsAnswered() {
        ArrayList<Answer> answers = new ArrayList<>();
        // Three problems that each expect "5"; only the first one is answered, and it is answered
        // correctly.
        for (String q : new String[]{"2 + 3", "4 + 4", "5 + 1"}) answers.add(new Answer(q, "5"));
        answers.get(0).setUserInput("5");
        answers.get(0).setCorrect(true);
        Bundle result = new Bundle();
        result.putInt("chapterId", addition);
        result.putInt("level", 1);
        result.putSerializable("taskStatus", TaskStatus.Unlocked);
        result.putSerializable("type", PractiseMode.CountDown);
        result.putLong("countDownTime", 60);
        // The passed score is 10 but the dialog shows 8, so it works out its own score from these
        // extras rather than showing currentScore as given.
        result.putInt("currentScore", 10);
        result.putInt("noOfCorrect", 1);
        result.putInt("noOfIncorrect", 1);
        result.putParcelableArrayList("resultList", answers);
        DialogResultActivity dialog = start(DialogResultActivity.class, new Intent().putExtras(result));
        assertEquals("Time Up", text(dialog, R.id.chapterTitleText));
        assertEquals("8", text(dialog, R.id.scoreText));
        // Two rows for the three answers passed in.
        assertEquals(2, ((ListView) dialog.findViewById(R.id.resultItemList)).getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rewardInfo).getVisibility());
        dialog.findViewById(R.id.playAgainButton).performClick();
        assertEquals(ArithmeticPractise.class.getName(), next(dialog).getComponent().getClassName());
    }

    @Test
    public void trainerListsTheTopicsOfAGroup() {
        // headerPos 2 picks the group whose five topics start at level 6.
        TrainerActivity trainer = start(TrainerActivity.class, new Intent().putExtra("chapterId", addition).putExtra("headerPos", 2));
        assertEquals("Addition", text(trainer, R.id.chapter_title));
        ListView topics = trainer.findViewById(R.id.chapter_list);
        assertEquals(5, topics.getCount());
        assertEquals("Adding tens", ((app.model.ChapterItem) topics.getItemAtPosition(0)).getTitle());
        assertEquals(6, ((app.model.ChapterItem) topics.getItemAtPosition(0)).getLevel());
    }
}
