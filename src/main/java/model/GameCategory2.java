package model;

import android.content.Context;

/**
 * The memory game's categories, in the order the player progresses through them.
 */
public enum GameCategory2 {
    ADDITION(GameCategory.ADDITION),
    SUBTRACTION(GameCategory.SUBTRACTION),
    MULTIPLICATION(GameCategory.MULTIPLICATION),
    DIVISION(GameCategory.DIVISION);

    public final String key;
    private final GameCategory category;

    GameCategory2(GameCategory category) {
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
        return GameCategory.getOperationSymbols(context)[category.ordinal()];
    }

    /** Unknown keys give MULTIPLICATION, the game's default category. */
    public static GameCategory2 fromKey(String key) {
        for (GameCategory2 c : values()) {
            if (c.key.equals(key)) return c;
        }
        return MULTIPLICATION;
    }
}
