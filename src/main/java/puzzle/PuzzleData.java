/*
 * Holds one puzzle as three lists handed in by the caller and returned as the same objects.
 * Nothing checks that the lists share a length or that values holds the same numbers as answers.
 */
package puzzle;

import java.util.List;

/**
 * One match-expression puzzle: the expressions, the answer of each (same index) and the values
 * offered, which are the answers in shuffled order.
 */
public class PuzzleData {
    private final List<String> expressions;
    private final List<Double> answers;
    private final List<Double> values;

    public PuzzleData(List<String> expressions, List<Double> answers, List<Double> values) {
        this.expressions = expressions;
        this.answers = answers;
        this.values = values;
    }

    public List<String> getExpressions() {
        return expressions;
    }

    public List<Double> getAnswers() {
        return answers;
    }

    public List<Double> getValues() {
        return values;
    }
}
