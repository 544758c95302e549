/*
 * Works out each fill-both-blanks level's settings by formula from the level number; only
 * getMaxOperand also depends on the operation. Category keys, names and descriptions come straight
 * from GameCategory, in its declaration order, so index i in each array is the same category.
 */
package levels;

import android.content.Context;

import model.GameCategory;

/**
 * The fill-both-blanks levels: ten per category, each with its question count, number range,
 * required accuracy, target score, time limit and difficulty stars.
 */
public class LevelCatalog {
    private static final int LEVEL_COUNT = 10;
    private static final int POINTS_PER_ANSWER = 10;

    private final int level;

    public LevelCatalog(Context context, String category, int level) {
        this.level = level;
    }

    public static String[] getCategoryKeys() {
        return GameCategory.getOperationKeys();
    }

    public static String[] getCategoryNames() {
        return GameCategory.getOperationNames();
    }

    public static String[] getCategoryDescriptions() {
        GameCategory[] categories = GameCategory.values();
        String[] descriptions = new String[categories.length];
        for (int i = 0; i < categories.length; i++) descriptions[i] = categories[i].getDescription();
        return descriptions;
    }

    public static int getLevelCount(String category) {
        return LEVEL_COUNT;
    }

    /** Difficulty in stars: levels 1-3 one, 4-6 two, 7 and up three. */
    public static int getStarCount(String category, int level) {
        // Level 1 gives 3 / 3 = 1 star and level 5 gives 7 / 3 = 2; level 10 gives 4, which is
        // capped to 3.
        return Math.min(3, (level + 2) / 3);
    }

    public int getQuestionCount() {
        // Five questions at levels 1 and 2, then one more every two levels: level 10 has 5 + 9 / 2
        // = 9.
        return 5 + (level - 1) / 2;
    }

    /** The largest operand: sums and differences grow by ten a level, products and quotients by one. */
    public int getMaxOperand(String operation) {
        return operation.equals("multiplication") || operation.equals("division") ? level + 2 : 10 * level;
    }

    public int getRequiredAccuracy() {
        // Level 1 needs 60 percent and level 10 needs 87.
        return 60 + 3 * (level - 1);
    }

    public int getTargetScore() {
        // The target assumes every answer is right: level 10 targets 9 × 10 = 90 points.
        return getQuestionCount() * POINTS_PER_ANSWER;
    }

    public int getPointsPerAnswer() {
        return POINTS_PER_ANSWER;
    }

    /** Seconds for the whole round: 20 a question, two fewer each level, at least 8. */
    public int getTimeLimit() {
        // Level 5 gets 7 questions × max(8, 12) = 84 seconds; from level 7 on each question gets
        // the floor of 8.
        return getQuestionCount() * Math.max(8, 22 - 2 * level);
    }
}
