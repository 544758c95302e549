/*
 * Answers the arrange game's menu questions from constants. The three getOperation arrays are
 * parallel, each with one entry at index 0, and every key gets 35 levels.
 */
package gamedata;

import model.GameCategory;

/**
 * The arrange game's data: one operation (mixed) with 35 levels, each rated one to three stars by
 * its band of levels.
 */
public class GameDataStore {
    private static final int LEVEL_COUNT = 35;

    public static String[] getOperationKeys() {
        return new String[]{GameCategory.MIXED.getKey()};
    }

    public static String[] getOperationSymbols() {
        return new String[]{"\u2195"};
    }

    public static String[] getOperationNames() {
        return new String[]{GameCategory.MIXED.getDisplayName()};
    }

    public static String getOperationLabel(String key) {
        return GameCategory.fromKey(key).getDisplayName();
    }

    /** Levels 1 to 10 rate one star, 11 to 20 two, 21 and up three. */
    public static int getStars(String key, int level) {
        // Example: level 15 gives 2 stars; the key does not change the result.
        return level <= 10 ? 1 : level <= 20 ? 2 : 3;
    }

    public static int getLevelCount(String key) {
        return LEVEL_COUNT;
    }
}
