/*
 * Pins ScoreCalculator's rank thresholds in NoOfCorrect mode: below 5 points is Beginner, 5 to 9
 * is Skilled, and 10 or more is Expert.
 */
package cards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.practise.PractiseMode;

@RunWith(RobolectricTestRunner.class)
public class ScoreCalculatorTest {
    private String rank(int points) {
        // Only the points value varies between calls. Every other constructor argument stays
        // fixed.
        return new ScoreCalculator(RuntimeEnvironment.getApplication(), 1, 1, PractiseMode.NoOfCorrect, points, false).calculate().rank;
    }

    @Test
    public void rankRisesAtFiveAndTenPoints() {
        assertEquals("Beginner", rank(4));
        assertEquals("Skilled", rank(5));
        assertEquals("Skilled", rank(9));
        assertEquals("Expert", rank(10));
    }
}
