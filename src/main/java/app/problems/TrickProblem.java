/*
 * Lets a plain problem draw first, then for two trick ids replaces the question with one built
 * from the first operand drawn; any other trick id keeps the parent's question as it is.
 */
package app.problems;

/**
 * A question made for one named trick. Most tricks are a product or square over the level's
 * ranges ("times_11": a x 11). Two build their numbers from a: "square_ending_5" squares 10a + 5,
 * and "same_tens" multiplies two numbers with tens digit a whose units add up to 10 (43 x 47).
 */
public class TrickProblem extends Problem {

    private final String trickId;

    public TrickProblem(String trickId, String op, int[] rangeA, int[] rangeB, double duration) {
        super(op, rangeA, rangeB, duration);
        this.trickId = trickId;
    }

    @Override
    public void generate() {
        super.generate();
        int a = operands[0];
        if (trickId.equals("square_ending_5")) {
            // a = 7 gives 75, asking 75 squared = 5625; the operands follow the square form {base,
            // 2}.
            int n = a * 10 + 5;
            operands = new int[]{n, 2};
            questionText = String.valueOf(n);
            answer = String.valueOf(n * n);
        } else if (trickId.equals("same_tens")) {
            // units runs from 1 to 9 so both units digits are nonzero: a = 4 and units = 3 give 43
            // x 47 = 2021.
            int units = between(1, 9);
            set(a * 10 + units, a * 10 + 10 - units, (a * 10 + units) * (a * 10 + 10 - units));
        }
    }

    public String getTrickId() {
        return trickId;
    }

    @Override
    public boolean isSpecificTrick() {
        return true;
    }
}
