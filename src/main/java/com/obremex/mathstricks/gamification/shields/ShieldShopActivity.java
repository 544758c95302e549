/*
 * Builds the shop as a list of rows, one per ShieldType in declaration order, under the coin
 * balance. Each row's Buy button passes its type to ShieldStore. A successful purchase rebuilds
 * the whole screen with refresh, so the balance and the owned counts come from CoinManager and
 * ShieldInventory again; a failed one changes nothing on screen.
 */
package com.obremex.mathstricks.gamification.shields;

import app.shields.ShieldInventory;
import app.shields.ShieldStore;
import app.shields.ShieldType;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.gamification.coins.CoinManager;

/** The shield shop: the coin balance and a row per shield with its stock, price and Buy button. */
public class ShieldShopActivity extends AppCompatActivity {
    /**
     * These are set once in onCreate, and refresh writes into them each time it runs.
     */
    private TextView balanceText;
    private LinearLayout shieldList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shield_shop);
        balanceText = findViewById(R.id.shopBalanceText);
        shieldList = findViewById(R.id.shopShieldList);
        refresh();
    }

    /**
     * Reads all figures fresh from the singletons, so the screen never holds its own copy of the
     * balance or the stock.
     */
    private void refresh() {
        balanceText.setText(getString(R.string.coins_balance, CoinManager.getInstance(this).getBalance()));
        // The old rows are removed first, otherwise each purchase would add a second set of rows.
        shieldList.removeAllViews();
        // The order of the rows follows the order of ShieldType's constants.
        for (ShieldType type : ShieldType.values()) {
            View row = getLayoutInflater().inflate(R.layout.item_shield_shop, shieldList, false);
            ((TextView) row.findViewById(R.id.shieldName)).setText(type.nameRes);
            ((TextView) row.findViewById(R.id.shieldDescription)).setText(type.descriptionRes);
            ((TextView) row.findViewById(R.id.shieldOwned)).setText(
                    getString(R.string.shield_owned, ShieldInventory.getInstance(this).getCount(type)));
            Button buyButton = row.findViewById(R.id.shieldBuyButton);
            buyButton.setText(getString(R.string.shield_buy, type.price));
            // Each listener captures its own type, so a button always buys the shield of its own
            // row.
            buyButton.setOnClickListener(v -> buy(type));
            shieldList.addView(row);
        }
    }

    private void buy(ShieldType type) {
        // Any false result is reported as too few coins, and the screen is left unchanged.
        if (ShieldStore.getInstance(this).buy(type)) {
            Toast.makeText(this, getString(R.string.shield_bought, getString(type.nameRes)), Toast.LENGTH_SHORT).show();
            // The screen is rebuilt only after a successful purchase, because only then have the
            // balance and the stock changed.
            refresh();
        } else {
            Toast.makeText(this, R.string.not_enough_coins, Toast.LENGTH_SHORT).show();
        }
    }
}
