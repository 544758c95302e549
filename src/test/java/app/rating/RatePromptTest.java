/*
 * Tests RatingScore and RatePrompt.maybeShowPrompt using a session count and total seconds used,
 * both read from preferences. The trailing comments count usage in whole minutes plus 10 for the
 * five sessions. For example, 2340 s is 39 minutes, giving 49, which is below 50. After
 * remind_later, 6840 s is 114 minutes, giving 124, which is still short of the 75 needed above 50.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * commit() writes synchronously, so the next maybeShowPrompt call reads the new total.
     */
    private void usedFor(long seconds) {
        context.getSharedPreferences("usage_duration", Context.MODE_PRIVATE).edit().putLong("total_time_used", seconds).commit();
    }

    @Test
    public void promptComesAtTheScoreThresholdAndAfterRemindLaterAtItsGrowth() {
        assertEquals(31, RatingScore.score(new RatingInputs(10, 600, 3)), 0);
        RatePrompt prompt = new RatePrompt(context);
        // The session count stays at 5 for the rest of the test, so only the usage time changes
        // between checks.
        context.getSharedPreferences("session_details", Context.MODE_PRIVATE).edit().putInt("sessionCount", 5).commit();
        usedFor(2340);
        assertFalse(prompt.maybeShowPrompt()); // 39 + 10 < 50
        usedFor(2400);
        assertTrue(prompt.maybeShowPrompt()); // 40 + 10
        // Setting remind_later raises the bar: the prompt returns only after the score has grown
        // by 75 beyond the first threshold.
        context.getSharedPreferences("rate_me", Context.MODE_PRIVATE).edit().putBoolean("remind_later", true).commit();
        usedFor(6840);
        assertFalse(prompt.maybeShowPrompt()); // 124 - 50 < 75
        usedFor(6900);
        assertTrue(prompt.maybeShowPrompt()); // 125 - 50
    }
}
