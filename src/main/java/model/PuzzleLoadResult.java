/*
 * One result type serves two games: each public constructor fills either the whole-puzzle fields
 * or the single-question fields and leaves the rest null or 0, so callers must read only the
 * fields of their own kind.
 */
package model;

import puzzle.PuzzleData;

import java.util.List;

/**
 * A loaded puzzle. The match game loads a whole puzzle (or null when the level has none) with the
 * time the level allows; the missing-number game loads one question with its blank, the number
 * that fills it, and four options, one of them that number.
 */
public class PuzzleLoadResult {
    private final PuzzleData puzzle;
    private final long timeLimitMillis;
    private final String questionText;
    private final int correctAnswer;
    /**
     * Kept as it was passed in; LevelConfig passes the answer and three different wrong values,
     * already shuffled.
     */
    private final List<Integer> options;

    public PuzzleLoadResult(PuzzleData puzzle, long timeLimitMillis) {
        this(puzzle, timeLimitMillis, null, 0, null);
    }

    public PuzzleLoadResult(String questionText, int correctAnswer, List<Integer> options) {
        // A question result has a time limit of 0 and no PuzzleData.
        this(null, 0, questionText, correctAnswer, options);
    }

    private PuzzleLoadResult(PuzzleData puzzle, long timeLimitMillis, String questionText, int correctAnswer, List<Integer> options) {
        this.puzzle = puzzle;
        this.timeLimitMillis = timeLimitMillis;
        this.questionText = questionText;
        this.correctAnswer = correctAnswer;
        this.options = options;
    }

    public PuzzleData getPuzzle() { return puzzle; }
    public long getTimeLimitMillis() { return timeLimitMillis; }
    public String getQuestionText() { return questionText; }
    public int getCorrectAnswer() { return correctAnswer; }
    public List<Integer> getOptions() { return options; }
}
