package model;

import java.util.List;

/**
 * One missing-number puzzle: the question with its blank, the number that fills it, and four
 * options, one of them that number.
 */
public class PuzzleLoadResult {
    private final String questionText;
    private final int correctAnswer;
    private final List<Integer> options;

    public PuzzleLoadResult(String questionText, int correctAnswer, List<Integer> options) {
        this.questionText = questionText;
        this.correctAnswer = correctAnswer;
        this.options = options;
    }

    public String getQuestionText() { return questionText; }
    public int getCorrectAnswer() { return correctAnswer; }
    public List<Integer> getOptions() { return options; }
}
