package model;

import puzzle.PuzzleData;

/** A loaded puzzle, or null when the level has none, and the time the level allows. */
public class PuzzleLoadResult {
    private final PuzzleData puzzle;
    private final long timeLimitMillis;

    public PuzzleLoadResult(PuzzleData puzzle, long timeLimitMillis) {
        this.puzzle = puzzle;
        this.timeLimitMillis = timeLimitMillis;
    }

    public PuzzleData getPuzzle() {
        return puzzle;
    }

    public long getTimeLimitMillis() {
        return timeLimitMillis;
    }
}
