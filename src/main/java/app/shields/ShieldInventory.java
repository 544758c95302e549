/*
 * Keeps each user's count of every shield type in the database. Reads go through row; addShield
 * inserts or updates the row; useShield takes one when the mode allows it; getEquippedShields
 * lists the types that can be used now. The singleton holds the application context, and every
 * method calls the DAO on the caller's thread.
 */
package app.shields;

import app.practise.PractiseMode;

import android.content.Context;

import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.data.database.UserShieldModel;
import com.obremex.mathstricks.gamification.coins.CoinManager;

import java.util.ArrayList;
import java.util.List;

/** The user's stock of each shield type, kept in user_shields. */
public class ShieldInventory {
    private static ShieldInventory instance;
    private final Context context;

    private ShieldInventory(Context context) {
        this.context = context;
    }

    public static synchronized ShieldInventory getInstance(Context context) {
        // A new instance is made whenever the application context differs from the one held, and
        // only the application context is ever kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShieldInventory(context.getApplicationContext());
        }
        return instance;
    }

    private UserShieldModel row(ShieldType type) {
        // Rows are keyed by user and the enum constant's name, so renaming a ShieldType constant
        // would leave its stored row unread.
        return AppDatabase.getInstance(context).getShieldDao().getShield(CoinManager.USER_ID, type.name());
    }

    public int getCount(ShieldType type) {
        UserShieldModel shield = row(type);
        // A missing row means none are held, so the count is 0.
        return shield == null ? 0 : shield.quantity;
    }

    public boolean hasShield(ShieldType type) {
        return getCount(type) > 0;
    }

    public void addShield(ShieldType type, int quantity) {
        UserShieldModel shield = row(type);
        boolean isNew = shield == null;
        if (isNew) {
            shield = new UserShieldModel();
            shield.userId = CoinManager.USER_ID;
            shield.shieldType = type.name();
        }
        shield.quantity += quantity;
        // lifetimeEarned grows with every add, and useShield leaves it alone. Example: adding 2 to
        // a row holding 1 gives a quantity of 3 and raises lifetimeEarned by 2.
        shield.lifetimeEarned += quantity;
        shield.lastUpdated = System.currentTimeMillis();
        if (isNew) {
            AppDatabase.getInstance(context).getShieldDao().insert(shield);
        } else {
            AppDatabase.getInstance(context).getShieldDao().update(shield);
        }
    }

    /** Takes one shield from stock; false when none is left or the mode does not allow it. */
    public boolean useShield(ShieldType type, PractiseMode mode) {
        UserShieldModel shield = row(type);
        // A disallowed mode is refused even when shields are in stock. For example, PENALTY_SHIELD
        // in Practise returns false and its count stays unchanged.
        if (shield == null || shield.quantity <= 0 || !type.isAllowedIn(mode)) return false;
        shield.quantity--;
        shield.lifetimeUsed++;
        shield.lastUpdated = System.currentTimeMillis();
        AppDatabase.getInstance(context).getShieldDao().update(shield);
        return true;
    }

    /** The shields in stock that the mode allows, in the order of ShieldType. */
    public List<ShieldType> getEquippedShields(PractiseMode mode) {
        List<ShieldType> equipped = new ArrayList<>();
        for (ShieldType type : ShieldType.values()) {
            // Each hasShield call is a separate database read, so this makes one query for each
            // allowed type.
            if (type.isAllowedIn(mode) && hasShield(type)) equipped.add(type);
        }
        return equipped;
    }

    /** Shields are bought with coins, so the inventory's listeners are told the coin balance. */
    public void addListener(CoinManager.BalanceListener listener) {
        // The listener is registered with the coin manager, so it hears balance changes, not
        // shield count changes, and must be removed through removeListener.
        CoinManager.getInstance(context).addListener(listener);
    }

    public void removeListener(CoinManager.BalanceListener listener) {
        CoinManager.getInstance(context).removeListener(listener);
    }
}
