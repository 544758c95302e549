/*
 * E.g. 10 moves where 8 were optimal gives 0.8. Fewer moves than the optimum still gives 1, and
 * zero moves gives 0.
 */
package util;

/** How close a number of moves came to the fewest possible: optimal / total, at most 1. */
public class Efficiency {
    public static double calculate(int totalMoves, int optimalMoves) {
        if (totalMoves <= 0) return 0;
        return Math.min(1.0, optimalMoves / (double) totalMoves);
    }
}
