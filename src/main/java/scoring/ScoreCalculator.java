/*
 * Static helper that turns one round's counts and time into 0 to 3 stars.
 */
package scoring;

import levels.LevelConfig;

/**
 * The stars a missing-number round earns: none below the required accuracy, one for passing, one
 * more for an accuracy 15 points above the requirement (at most 95), one more for answering in
 * the level's target time.
 */
public final class ScoreCalculator {

    private ScoreCalculator() {}

    public static int compute(int correct, int answered, int points, long timeMillis, int level,
                              int maxStreak, double requiredAccuracy) {
        // Guards the division below, so a round with nothing answered earns no stars.
        if (answered <= 0) return 0;
        double accuracy = 100.0 * correct / answered;
        if (accuracy < requiredAccuracy) return 0;
        int stars = 1;
        // E.g. with 70 required, the second star needs 85; with 90 required the sum is 105, so the
        // cap of 95 applies.
        if (accuracy >= Math.min(95, requiredAccuracy + 15)) stars++;
        // The time target grows with the number answered, SECONDS_PER_QUESTION each, converted to
        // milliseconds as a long.
        if (timeMillis <= answered * LevelConfig.SECONDS_PER_QUESTION * 1000L) stars++;
        return stars;
    }
}
