/*
 * Checks getAccuracy: second and third arguments of 3 and 1 give 3 / (3 + 1) = 75, and zero for
 * both gives 0.
 */
package session;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SessionSummaryTest {
    @Test
    public void accuracyCountsJudgedAnswers() {
        SessionSummary summary = new SessionSummary("3", 3, 1, 40);
        assertEquals(75.0, summary.getAccuracy(), 0);
        assertEquals(0.0, new SessionSummary("0", 0, 0, 0).getAccuracy(), 0);
    }
}
