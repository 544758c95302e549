/*
 * The arrays are parallel: difficulty i uses cardCounts[i] and timeLimits[i], and an index outside
 * 0 to 2 throws.
 */
package config;

/**
 * The memory game's board sizes and time limits, indexed by difficulty (0 easy, 1 medium, 2 hard):
 * 4x2, 4x3 and 4x4 cards.
 */
public class BoardSettings {
    public static final int[] cardCounts = {8, 12, 16};
    public static final long[] timeLimits = {120000, 180000, 240000};
}
