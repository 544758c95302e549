/*
 * Follows a new user who has seen no tutorial. The path runs from the home screen through the
 * quick tour and the chapter's level list to level 1's workout screen, then into a practice
 * session and, on the second visit, a countdown-started task. Each screen is built from the intent
 * the previous one started, so the test follows the app's own navigation. Every one-time overlay
 * is closed with its button as it appears. The test checks that an overlay does not come back once
 * seen, that each session plays through to its result, and that a stocked mistake shield is left
 * unspent when every answer is right.
 */
package com.obremex.mathstricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.obremex.mathstricks.data.database.DatabaseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.shields.ShieldInventory;
import app.shields.ShieldType;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** A new user, no tutorial seen: the one-time tutorials of the level screen and the sessions. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTutorialsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        DatabaseReset.closeInstance();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass fixes the target, so an intent read from a started-activity shadow can be
        // reused as is.
        T activity = Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
        idle(0);
        return activity;
    }

    /** The tutorial showing over the screen, or null. */
    private static ShowcaseView tutorial(Activity activity) {
        // Checks every child of the content view. If several overlays are visible, the last one
        // found is returned.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShowcaseView shown = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView && content.getChildAt(i).isShown()) shown = (ShowcaseView) content.getChildAt(i);
        }
        return shown;
    }

    /** Closes the tutorial showing over the screen with its button. */
    static void dismiss(Activity activity) {
        ShowcaseView tutorial = tutorial(activity);
        assertNotNull(tutorial);
        // Clicks the overlay's own button. The 1000 ms idle lets it finish hiding before the next
        // check.
        tutorial.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        idle(1000);
    }

    /** Starts the session from its menu, closes its tutorial and answers every "a + b" right. */
    private void playThrough(ArithmeticPractise session) {
        session.findViewById(R.id.menu_start).performClick();
        idle(0);
        dismiss(session);
        assertNull(tutorial(session));
        // At most 50 answers, so a session that never ends fails the assert below instead of
        // looping forever. 700 ms per answer lets the next problem appear.
        for (int i = 0; i < 50 && session.getSupportFragmentManager().findFragmentByTag("fragment3") == null; i++) {
            ArithmeticPractiseTest.type(session, true);
            idle(700);
        }
        assertNotNull(session.getSupportFragmentManager().findFragmentByTag("fragment3"));
    }

    @Test
    public void aNewUserSeesEachTutorialOnceAndPlaysOnAfterIt() {
        MainActivity home = start(MainActivity.class, new Intent());
        ((LinearLayout) home.findViewById(R.id.chapterListContainer)).getChildAt(0).performClick();
        WizardQuickTourActivity tour = start(WizardQuickTourActivity.class, shadowOf(home).getNextStartedActivity());
        // Three Next clicks page through the tour and then leave it for the level list.
        for (int page = 0; page < 3; page++) tour.findViewById(R.id.nextButton).performClick();
        ChapterStickyListActivity levels = start(ChapterStickyListActivity.class, shadowOf(tour).getNextStartedActivity());
        ((StickyListHeadersListView) levels.findViewById(R.id.chapter_sticky_list_view)).getWrappedList().performItemClick(null, 0, 0);
        Intent levelOne = shadowOf(levels).getNextStartedActivity();

        WorkoutActivity workout = start(WorkoutActivity.class, levelOne);
        // The workout screen shows two overlays in turn, and closing both marks it as viewed.
        dismiss(workout);
        dismiss(workout);
        assertNull(tutorial(workout));
        assertTrue(context.getSharedPreferences("ShowCasePref", Context.MODE_PRIVATE).getBoolean("isWorkoutModeViewed", false));
        workout.findViewById(R.id.practiseBtn).performClick();
        playThrough(start(ArithmeticPractise.class, shadowOf(workout).getNextStartedActivity()));

        // The same intent reopens the screen, and no overlay is shown now that it is marked seen.
        WorkoutActivity again = start(WorkoutActivity.class, levelOne);
        assertNull(tutorial(again));
        // A shield in stock lets the task check whether it is spent.
        ShieldInventory.getInstance(context).addShield(ShieldType.MISTAKE_SHIELD, 1);
        again.findViewById(R.id.workoutTextView).performClick();
        CountDownActivity countdown = start(CountDownActivity.class, shadowOf(again).getNextStartedActivity());
        // 3000 ms runs the countdown, which then starts the session.
        idle(3000);
        playThrough(start(ArithmeticPractise.class, shadowOf(countdown).getNextStartedActivity()));
        // Every answer was right, so the mistake shield stays at 1.
        assertEquals(1, ShieldInventory.getInstance(context).getCount(ShieldType.MISTAKE_SHIELD));
    }
}
