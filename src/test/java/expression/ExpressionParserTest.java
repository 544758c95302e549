/*
 * Checks that ExpressionParser.parse builds a tree whose evaluate gives the exact value (delta 0),
 * and that a dangling operator, an unclosed bracket or two numbers with no operator between them
 * make parse throw IllegalArgumentException.
 */
package expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ExpressionParserTest {

    private static double eval(String text) {
        return new ExpressionParser(text).parse().evaluate();
    }

    @Test
    public void evaluatesWithPrecedenceParenthesesPowersRootsAndSigns() {
        assertEquals(14, eval("2 + 3 * 4"), 0);
        assertEquals(20, eval("(2 + 3) * 4"), 0);
        // Division groups from the left: (8 / 4) / 2 = 1, where grouping from the right would give
        // 8 / 2 = 4.
        assertEquals(1, eval("8 / 4 / 2"), 0);
        assertEquals(18, eval("2 * 3^2"), 0);
        assertEquals(5, eval("sqrt(9 + 16)"), 0);
        // sqrt takes 64 with no brackets, so this is 8 * 1.5 = 12.
        assertEquals(12, eval("sqrt64 * 1.5"), 0);
        assertEquals(-2, eval("7 - 2 * 4.5"), 0);
        // The power binds tighter than the sign: -(2^2) = -4, not (-2)^2 = 4.
        assertEquals(-4, eval("-2^2"), 0);
        assertEquals(1.25, eval("10/8"), 0);
    }

    @Test
    public void rejectsIncompleteText() {
        assertThrows(IllegalArgumentException.class, () -> new ExpressionParser("2 +").parse());
        assertThrows(IllegalArgumentException.class, () -> new ExpressionParser("(2 + 3").parse());
        assertThrows(IllegalArgumentException.class, () -> new ExpressionParser("2 3").parse());
    }
}
