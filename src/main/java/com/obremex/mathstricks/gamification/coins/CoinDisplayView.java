/*
 * A text view with a coin icon at its start that shows the balance once, when created. It does not
 * listen for changes, so callers must call refresh() after coins move.
 */
package com.obremex.mathstricks.gamification.coins;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obremex.mathstricks.R;

/** Shows the coin balance; refresh() reads it again. */
public class CoinDisplayView extends AppCompatTextView {

    public CoinDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coin_rewards, 0, 0, 0);
        setCompoundDrawablePadding(8);
        refresh();
    }

    public void refresh() {
        // Each call reads the balance through CoinManager, which queries the database and creates
        // the zero-coin row on first use.
        setText(getContext().getString(R.string.coins_balance, CoinManager.getInstance(getContext()).getBalance()));
    }
}
