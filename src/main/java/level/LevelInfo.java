/*
 * Builds a memory level's full and short titles from its category and base number, and turns
 * difficulty indexes into names, with a fallback for indexes out of range.
 */
package level;

import android.content.Context;

import com.obremex.mathstricks.R;

import model.MemoryCategory;

/**
 * Names of the memory game's levels and difficulties. Level (range) r plays with the number r + 2.
 */
public class LevelInfo {
    /** Half of each value is the attempts target of a difficulty: two tries per pair. */
    public static final int[] difficultyScores = {16, 24, 32};
    /**
     * Every category gets this many levels; countLevels does not look at its key.
     */
    private static final int LEVEL_COUNT = 10;

    private final String title;
    private final String shortTitle;

    public LevelInfo(MemoryCategory category, int range, int difficulty, Context context) {
        // Range 0 plays with 2, so a multiplication level with range 3 gets the short title made
        // of its symbol and 5.
        int number = baseNumber(range);
        shortTitle = category.getSymbol(context) + " " + number;
        title = context.getString(R.string.memory_level_title, category.getDisplayName(context), number);
    }

    public static int baseNumber(int range) {
        return range + 2;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public static String[] getDifficultyNames(Context context) {
        return new String[]{context.getString(R.string.round_difficulty_easy),
                context.getString(R.string.round_difficulty_medium),
                context.getString(R.string.round_difficulty_hard)};
    }

    public static String getDifficultyName(Context context, int difficulty) {
        String[] names = getDifficultyNames(context);
        // Indexes 0 to 2 are easy, medium and hard; -1 or 3 give the unknown name instead of
        // throwing.
        return difficulty >= 0 && difficulty < names.length
                ? names[difficulty] : context.getString(R.string.round_difficulty_unknown);
    }

    public static int countLevels(String categoryKey) {
        return LEVEL_COUNT;
    }
}
