/*
 * Static rule whose cases are checked in order, so the first one that fits decides.
 */
package util;

import android.content.Context;

/**
 * The stars a finished match-expression round earns: none unless every expression was matched,
 * three when each was right at its first try with no hint, two when wrong tries and hints together
 * stay within half the expressions, else one.
 */
public class RewardCalculator {

    public static int calculate(Context context, int correct, int total, long timeTakenMs,
                                String operation, int level, int wrong, int firstTry, int hints,
                                boolean noHints) {
        if (total == 0 || correct < total) return 0;
        if (firstTry == total && noHints) return 3;
        // E.g. 6 expressions all matched with 1 wrong try and 2 hints: (1+2)*2 = 6 <= 6 gives two
        // stars; one more hint gives one star.
        if ((wrong + hints) * 2 <= total) return 2;
        return 1;
    }
}
