/*
 * Serves the match-expression game from a fixed table: PUZZLES maps an operation key to six levels
 * of "expression = answer" rows. An instance fixes one operation and level. rows() picks that
 * level's rows, getTime sizes the timer from them, and loadPuzzle splits them into expressions,
 * their answers and a shuffled copy of the answers. Building an instance also stores the
 * application context in a static field, which getStars needs to read saved stars from
 * ProgressStore.
 */
package engine;

import android.content.Context;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.PuzzleLoadResult;
import progress.ProgressStore;
import puzzle.PuzzleData;

/**
 * The match-expression game's levels: per operation one puzzle per level ("expression = answer"),
 * the time each level allows, the points a match earns and the stars saved for a level. The static
 * members without a Context read the stars through the application context of the last instance.
 */
public class LevelScores {

    /**
     * Keys are the operation names that getLevelCount and rows() look up. Each inner array is one
     * level, with index 0 as level 1, and holds 4 to 6 rows.
     */
    private static final Map<String, String[][]> PUZZLES = new HashMap<>();

    static {
        PUZZLES.put("addition", new String[][]{
                {"2 + 3 = 5", "4 + 4 = 8", "6 + 1 = 7", "3 + 6 = 9"},
                {"7 + 5 = 12", "8 + 6 = 14", "9 + 2 = 11", "4 + 9 = 13"},
                {"12 + 9 = 21", "15 + 8 = 23", "17 + 5 = 22", "13 + 7 = 20", "16 + 9 = 25"},
                {"24 + 19 = 43", "35 + 16 = 51", "28 + 27 = 55", "46 + 17 = 63", "39 + 22 = 61"},
                {"125 + 48 = 173", "67 + 86 = 153", "99 + 58 = 157", "143 + 29 = 172", "76 + 88 = 164", "54 + 97 = 151"},
                {"1.5 + 2.5 = 4", "3.25 + 1.5 = 4.75", "0.5 + 6.25 = 6.75", "2.75 + 2.75 = 5.5", "4.5 + 3.25 = 7.75", "1.25 + 1.25 = 2.5"}});
        PUZZLES.put("subtraction", new String[][]{
                {"5 - 2 = 3", "9 - 3 = 6", "8 - 4 = 4", "7 - 6 = 1"},
                {"15 - 7 = 8", "12 - 5 = 7", "14 - 9 = 5", "11 - 2 = 9"},
                {"25 - 8 = 17", "30 - 12 = 18", "42 - 19 = 23", "33 - 17 = 16", "50 - 29 = 21"},
                {"73 - 28 = 45", "91 - 47 = 44", "64 - 39 = 25", "85 - 58 = 27", "100 - 63 = 37"},
                {"250 - 75 = 175", "312 - 98 = 214", "500 - 126 = 374", "145 - 67 = 78", "203 - 115 = 88", "160 - 99 = 61"},
                {"5 - 7 = -2", "3 - 9 = -6", "4.5 - 2 = 2.5", "10 - 12.5 = -2.5", "6.25 - 1.5 = 4.75", "8 - 0.5 = 7.5"}});
        PUZZLES.put("multiplication", new String[][]{
                {"2 × 3 = 6", "4 × 2 = 8", "5 × 1 = 5", "3 × 3 = 9"},
                {"6 × 7 = 42", "8 × 4 = 32", "9 × 3 = 27", "5 × 5 = 25"},
                {"7 × 8 = 56", "9 × 6 = 54", "12 × 4 = 48", "11 × 7 = 77", "6 × 6 = 36"},
                {"15 × 4 = 60", "13 × 7 = 91", "25 × 3 = 75", "14 × 6 = 84", "16 × 5 = 80"},
                {"23 × 11 = 253", "45 × 12 = 540", "19 × 19 = 361", "32 × 25 = 800", "17 × 13 = 221", "48 × 15 = 720"},
                {"2.5 × 4 = 10", "1.5 × 3 = 4.5", "0.5 × 7 = 3.5", "12 × 0.25 = 3", "7² = 49", "1.25 × 6 = 7.5"}});
        PUZZLES.put("division", new String[][]{
                {"6 ÷ 2 = 3", "8 ÷ 4 = 2", "9 ÷ 9 = 1", "10 ÷ 2 = 5"},
                {"42 ÷ 6 = 7", "36 ÷ 4 = 9", "24 ÷ 3 = 8", "40 ÷ 10 = 4"},
                {"72 ÷ 8 = 9", "56 ÷ 7 = 8", "84 ÷ 12 = 7", "66 ÷ 11 = 6", "100 ÷ 4 = 25"},
                {"144 ÷ 12 = 12", "135 ÷ 9 = 15", "168 ÷ 8 = 21", "238 ÷ 14 = 17", "176 ÷ 16 = 11"},
                {"7 ÷ 2 = 3.5", "9 ÷ 4 = 2.25", "15 ÷ 6 = 2.5", "13 ÷ 4 = 3.25", "21 ÷ 4 = 5.25", "1 ÷ 2 = 0.5"},
                {"√81 = 9", "√144 = 12", "4.5 ÷ 1.5 = 3", "7.5 ÷ 0.5 = 15", "√2.25 = 1.5", "10 ÷ 8 = 1.25"}});
        PUZZLES.put("mixed", new String[][]{
                {"2 + 3 × 4 = 14", "10 - 6 ÷ 2 = 7", "5 × 2 - 1 = 9", "8 ÷ 4 + 3 = 5"},
                {"(2 + 3) × 4 = 20", "(10 - 6) ÷ 2 = 2", "3² + 1 = 10", "6 × (7 - 4) = 18"},
                {"12 - 3 × 3 = 3", "4 × 5 + 6 = 26", "(9 + 7) ÷ 4 = 4", "√49 + 2 = 9", "15 ÷ 3 × 2 = 10"},
                {"2.5 × 2 + 1 = 6", "(8 - 5) × 1.5 = 4.5", "9 ÷ 2 - 1 = 3.5", "5² - 4² = 9", "√(9 + 16) = 5"},
                {"3 × (4 + 5) - 7 = 20", "(20 - 8) ÷ 3 + 6 = 10", "2 × 3² = 18", "√64 × 1.5 = 12", "100 ÷ (5 × 4) = 5", "(1 + 2) × (3 + 4) = 21"},
                {"7 - 2 × 4.5 = -2", "(3 - 5) × 3 = -6", "0.5 × (9 - 4) = 2.5", "√100 ÷ 8 = 1.25", "6² ÷ 8 = 4.5", "(2 + 0.75) × 4 = 11"}});
    }

    /**
     * Set by every constructor and read only by getStars. It stays null, and getStars answers 0,
     * until the first instance exists.
     */
    private static Context appContext;

    private final String operation;
    private final int level;

    public LevelScores(Context context, String operation, int level) {
        // Keeping the application context rather than the one passed in stops this static field
        // from holding on to an Activity.
        appContext = context.getApplicationContext();
        this.operation = operation;
        this.level = level;
    }

    public static int getLevelCount(String operation) {
        String[][] levels = PUZZLES.get(operation);
        // An unknown operation counts zero levels instead of throwing; "addition" has 6.
        return levels == null ? 0 : levels.length;
    }

    /** The best stars saved for the level, 0 before any level screen was built. */
    public static int getStars(String operation, int level) {
        if (appContext == null) return 0;
        // Stars are read under the game id from the id_game_match_expression resource, for the
        // given operation and level.
        String gameId = appContext.getString(R.string.id_game_match_expression);
        return new ProgressStore(appContext, gameId).getLevelInfo(operation, level).stars;
    }

    /** Points for one right match: 10 on level 1, 5 more per level, 5 more in mixed. */
    public static int pointsFor(String operation, int level) {
        // Example: level 3 of mixed gives 10 + 10 + 5 = 25, and level 1 of addition gives 10.
        return 10 + 5 * (level - 1) + ("mixed".equals(operation) ? 5 : 0);
    }

    private String[] rows() {
        String[][] levels = PUZZLES.get(operation);
        // Returns null for an unknown operation or for a level outside 1 to the level count, such
        // as 0 or 7. The callers below treat null as no puzzle.
        return levels == null || level < 1 || level > levels.length ? null : levels[level - 1];
    }

    /** Seconds the level allows: 15 per expression. */
    public int getTime() {
        String[] rows = rows();
        // Level 5 of addition has 6 rows, so it allows 90 seconds; a missing level allows 0.
        return rows == null ? 0 : 15 * rows.length;
    }

    /** How far into its operation the level is, from 0 to 1. */
    public double getRatio() {
        int count = getLevelCount(operation);
        // Level 3 of 6 gives 0.5 and the last level gives 1. An unknown operation gives 0 instead
        // of dividing by zero.
        return count == 0 ? 0 : (double) level / count;
    }

    /** The level's puzzle with its values shuffled; no puzzle for a level that does not exist. */
    public PuzzleLoadResult loadPuzzle() {
        String[] rows = rows();
        // A missing level yields no puzzle data and a time limit of 0.
        if (rows == null) return new PuzzleLoadResult(null, 0);
        List<String> expressions = new ArrayList<>();
        List<Double> answers = new ArrayList<>();
        for (String row : rows) {
            // lastIndexOf splits on the final "=", so "2 + 3 = 5" becomes the expression "2 + 3"
            // and the answer 5.0. Negative and decimal answers such as "-2.5" parse as doubles.
            int eq = row.lastIndexOf('=');
            expressions.add(row.substring(0, eq).trim());
            answers.add(Double.parseDouble(row.substring(eq + 1).trim()));
        }
        // values is shuffled as a separate copy, so answers keeps its row order and still pairs
        // with expressions.
        List<Double> values = new ArrayList<>(answers);
        Collections.shuffle(values);
        // getTime is in seconds, so multiplying by 1000 gives milliseconds; the long literal keeps
        // the product a long.
        return new PuzzleLoadResult(new PuzzleData(expressions, answers, values), getTime() * 1000L);
    }
}
