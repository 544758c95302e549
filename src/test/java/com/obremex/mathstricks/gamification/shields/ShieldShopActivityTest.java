/*
 * A Robolectric test for the shield shop. After 50 coins are credited, buying the first row's
 * shield costs 30 and adds one to ShieldInventory. The fourth row's shield costs more than the 20
 * left, so the shop refuses with a toast and changes neither the balance nor the inventory.
 */
package com.obremex.mathstricks.gamification.shields;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import app.shields.ShieldInventory;
import app.shields.ShieldType;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.DatabaseReset;
import com.obremex.mathstricks.gamification.coins.CoinManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShieldShopActivityTest {

    @After
    public void closeDatabase() throws Exception {
        // Closes the database instance after the test, as in the other coin tests.
        DatabaseReset.closeInstance();
    }

    @Test
    public void buysWithEnoughCoinsAndRefusesWithout() {
        CoinManager.getInstance(RuntimeEnvironment.getApplication()).addCoins(50, "session_reward", null);
        ShieldShopActivity shop = Robolectric.buildActivity(ShieldShopActivity.class).setup().get();
        TextView balance = shop.findViewById(R.id.shopBalanceText);
        LinearLayout list = shop.findViewById(R.id.shopShieldList);
        assertEquals("50 coins", balance.getText().toString());
        // The shop lists one row per ShieldType, in declaration order.
        assertEquals(ShieldType.values().length, list.getChildCount());
        // Rows follow ShieldType: mistake shield (30), time freeze, skip question, penalty shield (40).
        TextView mistakeBuy = list.getChildAt(0).findViewById(R.id.shieldBuyButton);
        assertEquals("Buy · 30 coins", mistakeBuy.getText().toString());

        // 50 − 30 leaves 20, and both the balance text and the row's owned count update at once.
        mistakeBuy.performClick();
        assertEquals("20 coins", balance.getText().toString());
        assertEquals(1, ShieldInventory.getInstance(shop).getCount(ShieldType.MISTAKE_SHIELD));
        assertEquals("Owned: 1", ((TextView) list.getChildAt(0).findViewById(R.id.shieldOwned)).getText().toString());

        // 40 is more than the 20 left, so nothing is bought.
        list.getChildAt(3).findViewById(R.id.shieldBuyButton).performClick();
        assertEquals("Not enough coins.", ShadowToast.getTextOfLatestToast());
        assertEquals("20 coins", balance.getText().toString());
        assertEquals(0, ShieldInventory.getInstance(shop).getCount(ShieldType.PENALTY_SHIELD));
    }
}
