/*
 * Property test across every chapter and every level. It reads the raw chapters JSON, builds each
 * Problem with ChapterRepository.createProblem, generates 30 questions per level, and recomputes
 * each answer with BigDecimal from the question text. JSON chapters must be in the same order as
 * getChapterIds, each with ten levels holding "a" and "b" operand ranges and an optional "trick".
 * Kind "decimal" must produce a DecimalProblem, and a non-empty trick must set isSpecificTrick.
 */
package app.problems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obremex.mathstricks.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Scanner;

import app.ratingprompt.ChapterRepository;

@RunWith(RobolectricTestRunner.class)
public class ProblemTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * An inclusive range check. The bounds are parsed from strings and compared with compareTo, so
     * scale is ignored: 2.50 counts as equal to 2.5.
     */
    private static boolean in(JSONArray range, BigDecimal n) {
        return n.compareTo(new BigDecimal(range.optString(0))) >= 0 && n.compareTo(new BigDecimal(range.optString(1))) <= 0;
    }

    /** Every level's questions have the right answer, worked out from the question text, and operands in the level's ranges. */
    @Test
    public void problemsFallInTheirLevelRangeWithRightAnswers() throws Exception {
        // The "\\A" delimiter makes the whole stream a single token, so next() returns the entire
        // file.
        JSONArray chapters = new JSONObject(new Scanner(ctx.getResources().openRawResource(R.raw.chapters), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("chapters");
        int[] ids = ChapterRepository.getChapterIds();
        for (int c = 0; c < ids.length; c++) {
            JSONObject chapter = chapters.getJSONObject(c);
            for (int level = 1; level <= 10; level++) {
                JSONObject data = chapter.getJSONArray("levels").getJSONObject(level - 1);
                String trick = data.optString("trick");
                Problem problem = ChapterRepository.createProblem(ids[c], level, ctx);
                assertEquals(chapter.optString("kind").equals("decimal"), problem instanceof DecimalProblem);
                assertEquals(!trick.isEmpty(), problem.isSpecificTrick());
                for (int i = 0; i < 30; i++) {
                    problem.generate();
                    String q = problem.getQuestionText();
                    // Questions are space-separated with the first operand first and the second
                    // last. A percent sign on the first token is stripped before parsing.
                    String[] parts = q.split(" ");
                    BigDecimal answer = new BigDecimal(problem.getAnswerValue());
                    BigDecimal a = new BigDecimal(parts[0].replace("%", ""));
                    if (problem.isSquare()) {
                        // A square's answer must equal a times a. A plain square's base must lie
                        // in range a, while a trick square must end in 5 with a base of at most
                        // 195.
                        assertEquals(q, a.multiply(a), answer);
                        if (trick.isEmpty()) assertTrue(q, in(data.getJSONArray("a"), a));
                        else assertTrue(q, q.endsWith("5") && a.intValue() <= 195);
                        continue;
                    }
                    BigDecimal b = new BigDecimal(parts[parts.length - 1]);
                    // Percentage questions take the default branch, whatever their middle token
                    // is. Other questions switch on the operator token.
                    switch (problem.isPercentage() ? "%" : parts[1]) {
                        case "+": assertEquals(q, 0, a.add(b).compareTo(answer)); break;
                        // Besides matching a - b, a difference must never be negative.
                        case "-": assertEquals(q, 0, a.subtract(b).compareTo(answer)); assertTrue(q, answer.signum() >= 0); break;
                        case "x": assertEquals(q, 0, a.multiply(b).compareTo(answer)); break;
                        // Division is checked as quotient times divisor equals dividend, for
                        // example 4 x 3 = 12. BigDecimal equals is scale-sensitive, so the scales
                        // must match as well.
                        case "\u00f7": assertEquals(q, a, answer.multiply(b)); break;
                        // For percentages, a% of b must equal the answer: for 20% of 50, 20 x 50 =
                        // 1000 = 10 x 100.
                        default: assertEquals(q, a.multiply(b), answer.multiply(BigDecimal.valueOf(100)));
                    }
                    // An answer has no trailing zeros, since it is judged when the typed text reaches its length.
                    assertEquals(answer.stripTrailingZeros().toPlainString(), problem.getAnswer());
                    // same_tens pairs share a tens digit and their units sum to 10, as in 43 x 47.
                    if (trick.equals("same_tens")) {
                        assertEquals(q, a.intValue() / 10, b.intValue() / 10);
                        assertEquals(q, 10, a.intValue() % 10 + b.intValue() % 10);
                    } else if (!parts[1].equals("\u00f7")) {
                        JSONArray rangeA = data.getJSONArray("a"), rangeB = data.getJSONArray("b");
                        // Differences put the larger number first, so the ranges may come swapped.
                        assertTrue(q, in(rangeA, a) && in(rangeB, b) || parts[1].equals("-") && in(rangeA, b) && in(rangeB, a));
                    } else {
                        // For division, the quotient lies in range a and the divisor in range b,
                        // which matches a dividend built as their product.
                        assertTrue(q, in(data.getJSONArray("a"), answer) && in(data.getJSONArray("b"), b));
                    }
                }
            }
        }
    }
}
