/*
 * Describes one match-expression level of a GameCategory, taking level counts and points from
 * LevelScores and its texts from string resources read through the held Context.
 */
package levels;

import android.content.Context;

import com.obremex.mathstricks.R;

import engine.LevelScores;
import model.GameCategory;

/**
 * Names, details and scores of the match-expression game's levels, and how many levels each
 * operation has.
 */
public class MatchLevel {
    private final GameCategory category;
    private final int level;
    private final Context context;

    public MatchLevel(GameCategory category, int level, Context context) {
        this.category = category;
        this.level = level;
        this.context = context;
    }

    /**
     * Passes the call on to LevelScores, so level counts and points both come from there.
     */
    public static int getMaxLevel(String categoryKey) {
        return LevelScores.getLevelCount(categoryKey);
    }

    /** The operation's level count, which bounds its progress summary. */
    public static int levelCountFor(String operation) {
        return getMaxLevel(operation);
    }

    public String getName() {
        return context.getString(R.string.match_level_name, category.getDisplayName(), level);
    }

    /**
     * Builds another level's description with this one's Context and leaves this object unchanged.
     */
    public MatchLevel getLevelInfo(GameCategory category, int level) {
        return new MatchLevel(category, level, context);
    }

    public String getDetail() {
        // Formats this level's number together with the category's level count.
        return context.getString(R.string.match_level_detail, level, getMaxLevel(category.getKey()));
    }

    /** Points each right match earns on this level. */
    public int getScore() {
        return LevelScores.pointsFor(category.getKey(), level);
    }
}
