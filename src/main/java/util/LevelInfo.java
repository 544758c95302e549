/*
 * Works out card count, order, target score and time limit from the level number alone. The number
 * range and the difficulty name come from the value GameDataStore.getStars returns for the mixed
 * category at this level.
 */
package util;

import android.content.Context;

import com.obremex.mathstricks.R;

import app.game.LevelSelectActivity;
import gamedata.GameDataStore;
import model.GameCategory;

/**
 * One level of the arrange game: 3 cards on levels 1 to 5 and one more every five levels; odd
 * levels go from smallest to largest, even levels the reverse; numbers up to 20, 100 or 1000 by
 * the level's band.
 */
public class LevelInfo {
    private final int level;
    private final Context context;

    public LevelInfo(int level, Context context) {
        this.level = level;
        this.context = context;
    }

    public int getCardCount() {
        // Integer division steps the count every five levels: levels 1 to 5 give 3, 6 to 10 give
        // 4, 11 gives 5.
        return 3 + (level - 1) / 5;
    }

    public boolean isAscending() {
        return level % 2 == 1;
    }

    public int getMaxValue() {
        int band = GameDataStore.getStars(GameCategory.MIXED.getKey(), level);
        // Any value other than 1 or 2, including 0, gives the largest range.
        return band == 1 ? 20 : band == 2 ? 100 : 1000;
    }

    public int getTargetScore() {
        // Ten points a card, e.g. 30 for three cards.
        return getCardCount() * 10;
    }

    /** Five seconds a card plus fifteen, e.g. 30 s for three cards. */
    public long getTimeLimitMillis() {
        return (15 + 5L * getCardCount()) * 1000;
    }

    public String getName() {
        return context.getString(isAscending() ? R.string.arrange_smallest_first : R.string.arrange_largest_first);
    }

    public String getDifficulty() {
        return LevelSelectActivity.getDifficultyName(context, GameDataStore.getStars(GameCategory.MIXED.getKey(), level));
    }
}
