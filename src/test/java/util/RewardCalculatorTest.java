/*
 * Checks star counts from RewardCalculator.calculate: 3 when four of four match with no wrong
 * tries or hints, 2 and 1 as wrong tries and hints rise, and 0 when only three of four match.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RewardCalculatorTest {

    @Test
    public void starsFallWithWrongTriesAndHintsAndNeedEveryMatch() {
        assertEquals(3, RewardCalculator.calculate(null, 4, 4, 9000, "addition", 1, 0, 4, 0, true));
        assertEquals(2, RewardCalculator.calculate(null, 4, 4, 9000, "addition", 1, 1, 3, 1, false));
        assertEquals(1, RewardCalculator.calculate(null, 4, 4, 9000, "addition", 1, 3, 1, 0, true));
        assertEquals(0, RewardCalculator.calculate(null, 3, 4, 60000, "addition", 1, 0, 3, 0, true));
    }
}
