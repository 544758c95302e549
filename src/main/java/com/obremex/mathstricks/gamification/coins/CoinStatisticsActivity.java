/*
 * Shows the account's balance and lifetime totals in three text views, then lists the coin
 * transactions that CoinManager returns. Each row shows a readable reason, a date and a signed,
 * coloured amount. The account and the transactions are read once in onCreate, so a change made
 * while the screen is open appears only when it is opened again.
 */
package com.obremex.mathstricks.gamification.coins;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.CoinModel;
import com.obremex.mathstricks.data.database.CoinTransactionModel;

/** The coin balance, the coins earned and spent in all, and every transaction, latest first. */
public class CoinStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_statistics);
        CoinManager coinManager = CoinManager.getInstance(this);
        // The account is read once here and supplies all three figures below.
        CoinModel coins = coinManager.getAccount();
        ((TextView) findViewById(R.id.statsBalanceText)).setText(getString(R.string.coins_balance, coins.currentBalance));
        ((TextView) findViewById(R.id.statsEarnedText)).setText(getString(R.string.coins_lifetime_earned, coins.lifetimeEarned));
        ((TextView) findViewById(R.id.statsSpentText)).setText(getString(R.string.coins_lifetime_spent, coins.lifetimeSpent));
        // The list uses the adapter's order, which is the order that getTransactions returns.
        ListView list = findViewById(R.id.transactionList);
        // The empty text is shown in place of the list while the adapter holds no items.
        list.setEmptyView(findViewById(R.id.transactionEmptyText));
        // The adapter starts empty, and addAll on the next line fills it and refreshes the list.
        list.setAdapter(new TransactionAdapter(this));
        ((TransactionAdapter) list.getAdapter()).addAll(coinManager.getTransactions());
    }

    /**
     * Rows use a custom getView, so the layout passed to super is never bound to toString().
     */
    private static class TransactionAdapter extends ArrayAdapter<CoinTransactionModel> {
        TransactionAdapter(Context context) {
            super(context, R.layout.item_coin_transaction);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused as it is, since every view in it is set again below.
            View row = convertView != null ? convertView
                    : View.inflate(getContext(), R.layout.item_coin_transaction, null);
            CoinTransactionModel transaction = getItem(position);
            Context context = getContext();
            // A reason such as "x" looks up the string "coin_reason_x"; getIdentifier returns 0
            // when it does not exist, and the raw reason is then shown.
            int reasonRes = context.getResources().getIdentifier(
                    "coin_reason_" + transaction.reason, "string", context.getPackageName());
            ((TextView) row.findViewById(R.id.transactionReason)).setText(
                    reasonRes != 0 ? context.getString(reasonRes) : transaction.reason);
            ((TextView) row.findViewById(R.id.transactionDate)).setText(
                    DateFormat.getDateFormat(context).format(transaction.timestamp));
            // Every type other than EARNED is shown as spent, with a minus sign and the spent
            // colour.
            boolean earned = transaction.transactionType == CoinTransactionModel.TransactionType.EARNED;
            TextView amount = row.findViewById(R.id.transactionAmount);
            // An earned transaction of 5 shows "+5".
            amount.setText((earned ? "+" : "-") + transaction.amount);
            amount.setTextColor(ContextCompat.getColor(context, earned ? R.color.coin_earned : R.color.coin_spent));
            return row;
        }
    }
}
