/*
 * Holds one missing-number level, clamped to 1 to 10, and makes its puzzles on demand from its own
 * Random. Each getNextPuzzle call builds a question string, its answer and four shuffled options.
 * Scores, stars, accuracy and timing follow by formula from the level number, and the name is read
 * from the missing_level_names array when the object is built.
 */
package levels;

import android.content.Context;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import model.PuzzleLoadResult;

/**
 * The missing-number game's levels: each has ten puzzles, a name, the accuracy it needs to pass,
 * the points a right answer earns and a target time. Levels 1-2 are number sequences, 3-4
 * addition and subtraction equations, 5-6 multiplication equations, and from 7 on any of them
 * with larger numbers.
 */
public class LevelConfig {
    private static final int MAX_LEVEL = 10;
    private static final int QUESTIONS = 10;
    /** Seconds per puzzle that count as fast: the level's target time, and the speed star. */
    public static final int SECONDS_PER_QUESTION = 5;

    private final int level;
    private final String name;
    private final Random random = new Random();

    public LevelConfig(Context context, int level) {
        // Clamping keeps the name lookup in range: level 0 becomes 1 and level 12 becomes 10.
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
        name = context.getResources().getStringArray(R.array.missing_level_names)[this.level - 1];
    }

    public static int getMaxLevel() { return MAX_LEVEL; }

    public static String getDefaultKey() { return "missing_number"; }

    /** Points for a right answer, before the streak and time bonuses. */
    public static int levelBonus(int level) { return 10 + (level - 1) * 2; }

    /** The level's difficulty in stars, 1 to 3. */
    public static int getStarsForLevel(int level) { return Math.min(3, (level + 3) / 4); }

    public int getTotalQuestions() { return QUESTIONS; }

    public String getName() { return name; }

    public String getLevelName() { return name; }

    /** Accuracy in percent a round needs to pass: 60 at level 1, 3 more each level. */
    public int getRequiredAccuracy() { return 57 + level * 3; }

    /** The setup screen shows this as the required accuracy. */
    public int getPassingAccuracy() { return getRequiredAccuracy(); }

    /** The most points the level gives: every answer right and within 3 s. */
    public int getBestScore() {
        int score = 0;
        // Each answer adds the level bonus, a bonus that grows by 2 for each earlier answer up to
        // 20, and 5; at level 1 that is 150 + 2 × (0 + 1 + … + 9) = 240.
        for (int i = 0; i < QUESTIONS; i++) score += levelBonus(level) + Math.min(i * 2, 20) + 5;
        return score;
    }

    /** Target time in seconds. */
    public int getBestTime() { return QUESTIONS * SECONDS_PER_QUESTION; }

    public PuzzleLoadResult getNextPuzzle() {
        // Kind 0 is a sequence, 1 a sum, 2 a difference and 3 a product: levels 1 and 2 give only
        // sequences, 3 and 4 sums or differences, 5 and 6 products, and 7 and up any of the four.
        int kind = level <= 2 ? 0 : level <= 4 ? 1 + random.nextInt(2) : level <= 6 ? 3 : random.nextInt(4);
        int limit = 10 * level;
        String question;
        int answer;
        if (kind == 0) {
            // The blank is term 1 to 4 and never term 0, so the first number of the sequence is
            // always shown.
            int start = 1 + random.nextInt(limit), step = 1 + random.nextInt(level + 2), blank = 1 + random.nextInt(4);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                text.append(i > 0 ? ", " : "").append(i == blank ? "?" : String.valueOf(start + i * step));
            }
            question = text.toString();
            // Example: start 3, step 4 and blank 2 show 3, 7, ?, 15, 19, with answer 3 + 2 × 4 =
            // 11.
            answer = start + blank * step;
        } else {
            int a = 1 + random.nextInt(limit), b = 1 + random.nextInt(limit);
            if (kind == 1) {
                question = a + " + ? = " + (a + b);
            } else if (kind == 2) {
                question = (a + b) + " − ? = " + a;
            } else {
                // Products do not use limit: the shown factor is 2 to level + 4 and the missing
                // one 2 to 10; in every equation the blank stands for b.
                a = 2 + random.nextInt(level + 3);
                b = 2 + random.nextInt(9);
                question = a + " × ? = " + a * b;
            }
            answer = b;
        }
        List<Integer> options = new ArrayList<>();
        options.add(answer);
        while (options.size() < 4) {
            // Wrong options lie within 5 of the answer and are never negative; the loop always
            // ends, because answer + 1 to answer + 5 always qualify.
            int wrong = answer + random.nextInt(11) - 5;
            if (wrong >= 0 && !options.contains(wrong)) options.add(wrong);
        }
        // Shuffling with the same Random moves the answer out of its first place in the list.
        Collections.shuffle(options, random);
        return new PuzzleLoadResult(question, answer, options);
    }
}
