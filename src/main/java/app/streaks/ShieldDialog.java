/*
 * Shows a streak dialog with the current and longest streak, the freezes held and the coin
 * balance, plus a button that buys a freeze through the streak manager and shows a toast with the
 * result.
 */
package app.streaks;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.gamification.coins.CoinManager;

/** The streak details with the freezes held, and a freeze to buy with coins. */
public class ShieldDialog {
    private final Context context;
    private final StreakManager streakManager;
    private final CoinManager coinManager;

    public ShieldDialog(Context context, StreakManager streakManager, CoinManager coinManager) {
        this.context = context;
        this.streakManager = streakManager;
        this.coinManager = coinManager;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.streak_dialog_title)
                .setMessage(context.getString(R.string.streak_dialog_message, streakManager.getCurrentStreak(),
                        streakManager.getLongestStreak(), streakManager.getFreezeCount(), coinManager.getBalance()))
                .setPositiveButton(context.getString(R.string.streak_buy_freeze, StreakManager.FREEZE_PRICE),
                        (dialog, which) -> Toast.makeText(context, streakManager.buyFreeze(coinManager)
                                ? R.string.streak_freeze_bought : R.string.not_enough_coins, Toast.LENGTH_SHORT).show())
                .setNegativeButton(R.string.close_rewards, null)
                .show();
    }
}
