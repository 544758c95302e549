/*
 * Robolectric tests for the static helpers in AppConfig. They cover turning the LEVELRANGE string
 * into a two-int range, storing and reading back the workout difficulty, recording rate-me choices
 * in the "rate_me" preferences, the rating-prompt gate, and the ad switch read from the
 * "paymentDetails" preferences. Several tests write AppConfig's static fields directly. A test
 * that depends on one of those fields sets it first, so it does not inherit a value from another
 * test.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.obremex.mathstricks.R;

import model.DifficultyLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void levelRangeParsesOneOrTwoNumbers() {
        // A single number gives that number followed by -1, and two comma-separated numbers
        // (spaces allowed) give both. Three numbers are rejected and come back as [0, 0].
        AppConfig.LEVELRANGE = "3";
        assertArrayEquals(new int[]{3, -1}, AppConfig.getWorkoutLevelRange());
        AppConfig.LEVELRANGE = "2, 5";
        assertArrayEquals(new int[]{2, 5}, AppConfig.getWorkoutLevelRange());
        AppConfig.LEVELRANGE = "1,2,3";
        assertArrayEquals(new int[]{0, 0}, AppConfig.getWorkoutLevelRange());
    }

    @Test
    public void workoutCategoryIsSavedAndReadBack() {
        // With nothing saved, the stored category reads as BEGINNER.
        assertEquals(DifficultyLevel.BEGINNER, AppConfig.getWorkoutCategory(app));
        AppConfig.saveWorkoutCategory(app, DifficultyLevel.ADVANCED);
        assertEquals(DifficultyLevel.ADVANCED, AppConfig.getWorkoutCategory(app));
    }

    @Test
    public void rateMeStateNeverOrLater() {
        SharedPreferences prefs = app.getSharedPreferences("rate_me", 0);
        // Choice 1 sets remind_later and increments remind_later_count. Choice 0 sets
        // dont_show_again.
        AppConfig.saveRateMeState(app, 1);
        assertTrue(prefs.getBoolean("remind_later", false));
        assertEquals(1, prefs.getInt("remind_later_count", 0));
        AppConfig.saveRateMeState(app, 0);
        assertTrue(prefs.getBoolean("dont_show_again", false));
        // The read default is true, so getting false proves the key was written as false by choice
        // 0 and is not simply absent.
        assertFalse(prefs.getBoolean("remind_later", true));
    }

    @Test
    public void ratingPromptNeedsAttemptsAndNoPassedLevel() {
        // Zero attempts never prompts. One attempt in the addition chapter, with no level passed,
        // does.
        assertFalse(AppConfig.shouldShowRatingPrompt(0, R.string.chapter_addition, app));
        assertTrue(AppConfig.shouldShowRatingPrompt(1, R.string.chapter_addition, app));
    }

    @Test
    public void adsStopOnceAdFreeIsBought() {
        // Clearing the cached ad-free flag and turning premium off leaves the preference as the
        // only input to the decision.
        AppConfig.adFreeCache = null;
        AppConfig.premiumActive = false;
        assertTrue(AppConfig.shouldShowAds(app));
        // commit() writes synchronously, so the next shouldShowAds call sees the purchase.
        app.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE).edit().putBoolean("isAdFree", true).commit();
        assertFalse(AppConfig.shouldShowAds(app));
    }
}
