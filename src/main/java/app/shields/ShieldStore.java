/*
 * Sells one shield at a time. The coin manager spends the price first, and only when that succeeds
 * is the shield added to the inventory; it is a singleton on the application context.
 */
package app.shields;

import android.content.Context;

import com.obremex.mathstricks.gamification.coins.CoinManager;

/** Sells shields for coins: the price leaves the balance and the shield joins the inventory. */
public class ShieldStore {
    private static ShieldStore instance;
    private final Context context;

    private ShieldStore(Context context) {
        this.context = context;
    }

    public static synchronized ShieldStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShieldStore(context.getApplicationContext());
        }
        return instance;
    }

    /** False, with nothing changed, when the balance does not cover the price. */
    public boolean buy(ShieldType type) {
        // The spend is tagged with a reason and the type name. A refused spend returns before the
        // inventory is touched.
        if (!CoinManager.getInstance(context).spendCoins(type.price, "shield_purchase", type.name())) {
            return false;
        }
        // Each purchase adds exactly one shield at the type's price.
        ShieldInventory.getInstance(context).addShield(type, 1);
        return true;
    }
}
