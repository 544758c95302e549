/*
 * Reads the missing-number game's unlock progress from ProgressStore under that game's key, using
 * the empty category for every level.
 */
package levels;

import android.content.Context;

import progress.ProgressStore;

/**
 * The missing-number game's locks and saved results, which FindMissingNumberActivity keeps in
 * ProgressStore under the game's id, without a category.
 */
public class LevelManager extends ProgressStore {

    public LevelManager(Context context) {
        super(context, LevelConfig.getDefaultKey());
    }

    /** 1 plus the levels passed in a row, at most maxLevels. */
    public int getUnlockedLevelCount(int maxLevels) {
        // With levels 1 and 2 passed and level 3 not, this gives 3.
        return getUnlockedLevel("", maxLevels);
    }

    /** The highest level the player has reached. */
    public int getLastLevel() {
        return getUnlockedLevelCount(LevelConfig.getMaxLevel());
    }
}
