/*
 * Robolectric tests cover coins: the balance and transaction log kept by CoinManager, the
 * statistics screen that lists them, reward calculation and its once-only credit, and the text of
 * CoinRewardDialog. Each test works on CoinManager.getInstance for the application, and the
 * database instance is closed through DatabaseReset after every test.
 */
package com.obremex.mathstricks.gamification.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.practise.PractiseMode;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.DatabaseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        // Runs after each test so the next one does not reuse the instance still open.
        DatabaseReset.closeInstance();
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void statisticsListTheTransactionsLatestFirst() {
        CoinManager coins = CoinManager.getInstance(app);
        coins.addCoins(40, "session_reward", "1:2");
        // Earning 40 and then spending 15 leaves 25. spendCoins returns true when the balance
        // covers the amount.
        assertTrue(coins.spendCoins(15, "shield_purchase", "SKIP_QUESTION"));

        CoinStatisticsActivity stats = Robolectric.buildActivity(CoinStatisticsActivity.class).setup().get();
        assertEquals("25 coins", text(stats.findViewById(R.id.statsBalanceText)));
        assertEquals("Earned in all: 40", text(stats.findViewById(R.id.statsEarnedText)));
        assertEquals("Spent in all: 15", text(stats.findViewById(R.id.statsSpentText)));
        ListView list = stats.findViewById(R.id.transactionList);
        // A ListView makes child rows only when measured and laid out; without this, getChildCount
        // would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        // Rows run newest first, so the purchase is row 0 and the earlier reward is row 1.
        assertEquals("Shield bought", text(list.getChildAt(0).findViewById(R.id.transactionReason)));
        assertEquals("-15", text(list.getChildAt(0).findViewById(R.id.transactionAmount)));
        assertEquals("+40", text(list.getChildAt(1).findViewById(R.id.transactionAmount)));
    }

    @Test
    public void rewardIsCreditedOnceAndShownWithItsChapterAndLevel() {
        CoinManager coins = CoinManager.getInstance(app);
        // A one-element array lets the lambda record the last balance the listener reported.
        int[] told = new int[1];
        coins.addListener(balance -> told[0] = balance);
        // Cleared, 2 stars, 95% accuracy, first score, 3-day streak: 10 + 10 + 5 + 10 + 3.
        CoinManager.CoinReward reward = coins.calculateReward(true, 12, 0, PractiseMode.NoOfCorrect, 95, 2, false, 3, 1, 4);
        assertEquals(38, reward.amount);
        assertEquals(38, told[0]);
        // The same reward asked for again in Practise mode, with the seventh argument true, is
        // worth 0 and adds no transaction, so the log still holds one.
        assertEquals(0, coins.calculateReward(true, 12, 0, PractiseMode.Practise, 95, 2, true, 3, 1, 4).amount);
        assertEquals(1, coins.getTransactions().size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] dismissed = new boolean[1];
        // The chapter id "addition" and level 4 show up in the message together with the current
        // balance.
        new CoinRewardDialog.CoinRewardBuilder(activity).setReward(reward).setChapterId("addition").setLevel(4)
                .setOnDismiss(() -> dismissed[0] = true).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+38 coins!", text(dialog.findViewById(R.id.alertTitle)));
        assertEquals("Addition, level 4. Your balance is now 38 coins.", text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the button, so the dismiss callback has fired before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
        assertEquals(38, coins.getBalance());
    }
}
