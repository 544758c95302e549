/*
 * Drives StreakManager day by day through a shared Calendar. It checks that logins grow the
 * streak, that the 7-day milestone awards a freeze, that a freeze covers one missed day, and that
 * a missed day with no freeze breaks the streak. It then reads the saved streak row from the
 * database. A second test shows the streak dialog and buys a freeze with coins, first without
 * enough coins and then with enough. The database is closed after each test so the streak starts
 * fresh.
 */
package app.streaks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.DatabaseReset;
import com.obremex.mathstricks.data.database.StreakRecordModel;
import com.obremex.mathstricks.gamification.coins.CoinManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StreakManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the simulated date. after() moves it in place, so each call steps from the date the
     * previous call left.
     */
    private final Calendar day = Calendar.getInstance();

    @After
    public void closeDatabase() throws Exception {
        DatabaseReset.closeInstance();
    }

    private Date after(int days) {
        // after(0) returns today, and each after(1) is one day past the last returned date.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day.getTime();
    }

    @Test
    public void growsDailyUsesFreezesOnMissedDaysAndBreaksWithout() {
        StreakManager streak = StreakManager.getInstance(app); // today is the first login
        assertEquals(1, streak.getStreak());
        // A second login on the same day keeps the streak at 1.
        streak.recordLogin(after(0));
        assertEquals(1, streak.getStreak());
        // Six logins on consecutive days, i = 2 to 7, raise the streak from 1 to 7.
        for (int i = 2; i <= 7; i++) streak.recordLogin(after(1));
        assertEquals(7, streak.getCurrentStreak());
        assertEquals(1, streak.getFreezeCount()); // the 7-day milestone

        // after(2) jumps two days, leaving one day with no login. The freeze covers it, the streak
        // goes on to 8 and the freeze count drops to 0.
        streak.recordLogin(after(2)); // one missed day, covered by the freeze
        assertEquals(8, streak.getStreak());
        assertEquals(0, streak.getFreezeCount());

        // The same gap with no freeze left resets the streak to 1, while the longest streak keeps
        // its 8.
        streak.recordLogin(after(2)); // one missed day, no freeze left
        assertEquals(1, streak.getStreak());
        assertEquals(8, streak.getLongestStreak());
        // The saved row counts the one break and the one freeze used, and lists the 7-day
        // milestone exactly once.
        StreakRecordModel saved = AppDatabase.getInstance(app).getStreakDao().getStreak(CoinManager.USER_ID);
        assertEquals(1, saved.totalStreakBreaks);
        assertEquals(1, saved.lifetimeFreezesUsed);
        assertEquals("[7]", saved.milestonesClaimed.toString());
    }

    @Test
    public void dialogShowsTheStreakAndBuysAFreezeWithCoins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoinManager coins = CoinManager.getInstance(activity);
        StreakManager streak = StreakManager.getInstance(activity);
        new ShieldDialog(activity, streak, coins).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the first line of the message is compared, so the lines after it can change without
        // breaking this test.
        assertEquals("Current streak: 1 days", message.getText().toString().split("\n")[0]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The starting balance is too low, so the buy is refused with a toast and no freeze is
        // added.
        assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, streak.getFreezeCount());

        // After 60 coins are added, the same button succeeds. The final balance of 10 is what pins
        // the price.
        coins.addCoins(60, "session_reward", null);
        new ShieldDialog(activity, streak, coins).show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, streak.getFreezeCount());
        assertEquals(10, coins.getBalance());
    }
}
