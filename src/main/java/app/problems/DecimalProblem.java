/*
 * Draws decimal questions by picking unscaled integers within each range and doing the arithmetic
 * exactly in BigDecimal. generate fills the same question, operand and answer fields that its base
 * class reads.
 */
package app.problems;

import java.math.BigDecimal;

/**
 * A question on decimal numbers. The ranges are written as decimals ("1.0" to "9.9") and each
 * operand keeps the scale of its range. The answer is exact and has no trailing zeros, so
 * 2.5 + 3.5 gives "6": the answer is judged when the typed text reaches its length.
 */
public class DecimalProblem extends Problem {

    /**
     * Two-element [min, max] range; the lower bound's scale sets how many places are drawn.
     */
    private final BigDecimal[] decimalA;
    private final BigDecimal[] decimalB;

    public DecimalProblem(String op, BigDecimal[] decimalA, BigDecimal[] decimalB, double duration) {
        super(op, null, null, duration);
        this.decimalA = decimalA;
        this.decimalB = decimalB;
    }

    /**
     * Draws uniformly on the grid of the lower bound's scale: for ["1.0", "9.9"] it picks an
     * integer from 10 to 99, e.g. 37, and returns 3.7. setScale without a rounding mode throws
     * ArithmeticException if the upper bound has more nonzero places than the lower.
     */
    private static BigDecimal between(BigDecimal[] range) {
        int scale = range[0].scale();
        int unscaled = between(range[0].unscaledValue().intValue(),
                range[1].setScale(scale).unscaledValue().intValue());
        return BigDecimal.valueOf(unscaled, scale);
    }

    @Override
    public void generate() {
        BigDecimal a = between(decimalA);
        BigDecimal b = between(decimalB);
        BigDecimal result;
        switch (op) {
            case "-":
                // Swapped so the larger operand comes first and the difference is never negative,
                // e.g. 1.2 - 3.4 is asked as 3.4 - 1.2 = 2.2.
                if (a.compareTo(b) < 0) {
                    BigDecimal larger = b;
                    b = a;
                    a = larger;
                }
                result = a.subtract(b);
                break;
            case "x":
                // The scale is the sum of the operand scales, e.g. 2.5 x 1.2 = 3.00, which the
                // answer line trims to "3".
                result = a.multiply(b);
                break;
            default:
                result = a.add(b);
        }
        // The operands are kept in units of the smallest decimal place, e.g. 2.5 as 25.
        operands = new int[]{a.unscaledValue().intValue(), b.unscaledValue().intValue()};
        questionText = a.toPlainString() + " " + op + " " + b.toPlainString();
        // Zero is written directly so it always reads "0", whatever its scale.
        answer = result.signum() == 0 ? "0" : result.stripTrailingZeros().toPlainString();
    }

    /** Decimal questions are shown as text only. */
    @Override
    public String getOperator() {
        return null;
    }
}
