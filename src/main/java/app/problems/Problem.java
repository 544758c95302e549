/*
 * Draws integer arithmetic questions: generate picks operands from the two ranges and stores the
 * operands, question text and exact answer string, and the getters only read what the last
 * generate stored. Subclasses override generate and reuse between and set. One Random is shared by
 * every problem.
 */
package app.problems;

import java.util.Random;

/**
 * One question of a level; generate() draws a new question, and must run before the first. Its operands are
 * drawn from the level's ranges a and b: for "÷" a is the quotient and b the divisor, for "2"
 * (square) a is the base, for "%" a is the percent and b the number taken.
 */
public class Problem {

    public enum Type { ADDITION, SUBTRACTION, MULTIPLICATION, DIVISION, SQUARE, PERCENTAGE }

    protected static final Random random = new Random();

    protected final String op;
    protected final int[] rangeA;
    protected final int[] rangeB;
    private final double duration;

    protected int[] operands;
    protected String questionText;
    protected String answer;

    public Problem(String op, int[] rangeA, int[] rangeB, double duration) {
        this.op = op;
        this.rangeA = rangeA;
        this.rangeB = rangeB;
        this.duration = duration;
    }

    /**
     * Inclusive at both ends: (3, 5) yields 3, 4 or 5. Needs max >= min, otherwise nextInt gets a
     * bound of 0 or less and throws IllegalArgumentException.
     */
    protected static int between(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Euclid's algorithm: gcd(15, 100) steps through (100, 15), (15, 10), (10, 5), (5, 0) and
     * returns 5.
     */
    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public void generate() {
        int a = between(rangeA[0], rangeA[1]);
        int b = between(rangeB[0], rangeB[1]);
        switch (op) {
            case "+":
                set(a, b, a + b);
                break;
            case "-":
                // The larger number comes first, so answers are never negative.
                set(Math.max(a, b), Math.min(a, b), Math.abs(a - b));
                break;
            case "x":
                set(a, b, a * b);
                break;
            // Built backwards from the quotient so the division is always exact: a = 7, b = 3 asks
            // 21 ÷ 3 with answer 7.
            case "\u00f7":
                set(a * b, b, a);
                break;
            case "2":
                // The second operand 2 stands for the exponent; the question text is the base
                // alone.
                operands = new int[]{a, 2};
                questionText = String.valueOf(a);
                answer = String.valueOf(a * a);
                break;
            default:
                // "%": the number is a multiple of 100/gcd(percent, 100), so the answer is whole.
                int step = 100 / gcd(a, 100);
                int n = step * between((rangeB[0] + step - 1) / step, rangeB[1] / step);
                operands = new int[]{a, n};
                questionText = a + "% of " + n;
                answer = String.valueOf(a * n / 100);
        }
    }

    /**
     * Used by the two-operand cases and by subclasses to store the operands, the "a op b" text and
     * the answer together.
     */
    protected void set(int a, int b, int result) {
        operands = new int[]{a, b};
        questionText = a + " " + op + " " + b;
        answer = String.valueOf(result);
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerValue() {
        return answer;
    }

    /** Seconds allowed for one question. */
    public double getDuration() {
        return duration;
    }

    /**
     * Any op other than the five listed maps to PERCENTAGE, matching the default branch of
     * generate.
     */
    public Type getType() {
        switch (op) {
            case "+": return Type.ADDITION;
            case "-": return Type.SUBTRACTION;
            case "x": return Type.MULTIPLICATION;
            case "\u00f7": return Type.DIVISION;
            case "2": return Type.SQUARE;
            default: return Type.PERCENTAGE;
        }
    }

    public int[] getOperands() {
        return operands;
    }

    /** Null for percentages, which are shown as text only. */
    public String getOperator() {
        return isPercentage() ? null : op;
    }

    public String getQuestionText() {
        return questionText;
    }

    public boolean isSquare() {
        return op.equals("2");
    }

    public boolean isSpecificTrick() {
        return false;
    }

    public boolean isPercentage() {
        return op.equals("%");
    }
}
