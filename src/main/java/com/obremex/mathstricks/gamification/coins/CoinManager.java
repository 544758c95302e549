/*
 * Keeps the coin account of the single local user in the database. Earning and spending both go
 * through change, which works inside one database transaction. There it reads the balance row,
 * refuses a spend the balance cannot cover, writes the new balance and appends a transaction row
 * with the balance before and after. Only after a change commits are the registered listeners told
 * the balance, read afresh. calculateReward works out a session's coins and credits them through
 * the same path.
 */
package com.obremex.mathstricks.gamification.coins;

import app.practise.PractiseMode;

import android.content.Context;

import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.CoinModel;
import com.obremex.mathstricks.data.database.CoinTransactionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coins: the balance in user_coins, a coin_transactions row for every change, and
 * listeners told the new balance after each change.
 */
public class CoinManager {
    /** The single local user the reward tables are kept for. */
    public static final String USER_ID = "local_user";

    public interface BalanceListener {
        void onBalanceChanged(int newBalance);
    }

    /** Coins earned by one session. */
    public static class CoinReward {
        public int amount;
    }

    private static CoinManager instance;
    private final Context context;
    private final List<BalanceListener> listeners = new ArrayList<>();

    private CoinManager(Context context) {
        this.context = context;
    }

    public static synchronized CoinManager getInstance(Context context) {
        // Stores the application context rather than the caller's, and builds a new instance if
        // that context differs; a new instance starts with no listeners.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CoinManager(context.getApplicationContext());
        }
        return instance;
    }

    private AppDatabase db() {
        return AppDatabase.getInstance(context);
    }

    /** The balance row, made with zero coins on first use. */
    public CoinModel getAccount() {
        CoinModel coins = db().getCoinDao().getCoins(USER_ID);
        if (coins == null) {
            coins = new CoinModel();
            coins.userId = USER_ID;
            coins.lastUpdated = System.currentTimeMillis();
            // The id returned by the insert is kept on the row handed back.
            coins.id = db().getCoinDao().insert(coins);
        }
        return coins;
    }

    public int getBalance() {
        return getAccount().currentBalance;
    }

    public List<CoinTransactionModel> getTransactions() {
        return db().getCoinTransactionDao().getTransactions(USER_ID);
    }

    public void addCoins(int amount, String reason, String metadata) {
        change(CoinTransactionModel.TransactionType.EARNED, amount, reason, metadata);
    }

    /** Takes the coins if the balance covers them; returns false and changes nothing otherwise. */
    public boolean spendCoins(int amount, String reason, String metadata) {
        return change(CoinTransactionModel.TransactionType.SPENT, amount, reason, metadata);
    }

    private boolean change(CoinTransactionModel.TransactionType type, int amount, String reason, String metadata) {
        // A one-element array, because the lambda cannot assign a local variable; it reports
        // whether the change was written.
        boolean[] done = new boolean[1];
        db().runInTransaction(() -> {
            CoinModel coins = getAccount();
            boolean earned = type == CoinTransactionModel.TransactionType.EARNED;
            // A spend larger than the balance writes nothing, for example 30 from 20, while
            // earning is never refused. Spending 15 from 20 records a balance of 20 before and 5
            // after.
            if (!earned && coins.currentBalance < amount) return;
            long now = System.currentTimeMillis();
            CoinTransactionModel transaction = new CoinTransactionModel();
            transaction.userId = USER_ID;
            transaction.transactionType = type;
            transaction.amount = amount;
            transaction.balanceBefore = coins.currentBalance;
            transaction.reason = reason;
            transaction.metadata = metadata;
            transaction.timestamp = now;
            if (earned) {
                coins.currentBalance += amount;
                coins.lifetimeEarned += amount;
                coins.lastEarnedTimestamp = now;
            } else {
                coins.currentBalance -= amount;
                coins.lifetimeSpent += amount;
                coins.lastSpentTimestamp = now;
            }
            coins.lastUpdated = now;
            transaction.balanceAfter = coins.currentBalance;
            db().getCoinDao().update(coins);
            db().getCoinTransactionDao().insertTransaction(transaction);
            done[0] = true;
        });
        // Listeners hear only of committed changes, after the transaction, with the balance read
        // again.
        if (done[0]) {
            int balance = getBalance();
            // Loops over a copy so that a listener may add or remove listeners while being told.
            for (BalanceListener listener : new ArrayList<>(listeners)) listener.onBalanceChanged(balance);
        }
        return done[0];
    }

    public void addListener(BalanceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BalanceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The coins a cleared session earns, credited at once: 10 for clearing, 5 per star, 5 for
     * 90% accuracy or more, 10 for a first score on the level and 1 per streak day up to 7.
     * Practise mode earns nothing. isEmpty tells that the level has no earlier record (its first
     * play), which the first-score bonus already covers.
     */
    public CoinReward calculateReward(boolean isHighScore, int questions, int maxScore, PractiseMode mode,
                                      int accuracyPercent, int stars, boolean isEmpty, int streak,
                                      int workoutId, int level) {
        CoinReward reward = new CoinReward();
        if (mode == PractiseMode.Practise) return reward;
        // For example, 3 stars, 95% accuracy, a high score and a 10-day streak give 10 + 15 + 5 +
        // 10 + 7 = 47 coins. A negative streak counts as 0.
        reward.amount = 10 + 5 * stars + (accuracyPercent >= 90 ? 5 : 0) + (isHighScore ? 10 : 0)
                + Math.min(Math.max(streak, 0), 7);
        // Credited here already, so callers must not add the amount again; the metadata records
        // workoutId and level as "id:level".
        addCoins(reward.amount, "session_reward", workoutId + ":" + level);
        return reward;
    }
}
