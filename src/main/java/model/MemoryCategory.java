/*
 * Wraps the four basic GameCategory constants, without MIXED, and takes its key, name, description
 * and symbol from them.
 */
package model;

import android.content.Context;

/**
 * The memory game's categories, in the order the player progresses through them.
 */
public enum MemoryCategory {
    ADDITION(GameCategory.ADDITION),
    SUBTRACTION(GameCategory.SUBTRACTION),
    MULTIPLICATION(GameCategory.MULTIPLICATION),
    DIVISION(GameCategory.DIVISION);

    public final String key;
    private final GameCategory category;

    MemoryCategory(GameCategory category) {
        this.key = category.getKey();
        this.category = category;
    }

    public String getDisplayName(Context context) {
        return category.getDisplayName();
    }

    public String getDescription(Context context) {
        return category.getDescription();
    }

    public String getSymbol(Context context) {
        // Uses the wrapped category's ordinal, so the symbol matches even though this enum leaves
        // out MIXED.
        return GameCategory.getOperationSymbols(context)[category.ordinal()];
    }

    /** Unknown keys give MULTIPLICATION, the game's default category. */
    public static MemoryCategory fromKey(String key) {
        // A null key fails every match, since equals is called on the constant's key, and also
        // gives MULTIPLICATION.
        for (MemoryCategory c : values()) {
            if (c.key.equals(key)) return c;
        }
        return MULTIPLICATION;
    }
}
