/*
 * Turns a trick type and two operands into a title and one line of worked steps, chosen by type;
 * bindTrickCard then puts the steps into a card view. Most cases split b into tens and units so
 * that the working uses rounder numbers; squares split a instead.
 */
package app.tricks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obremex.mathstricks.R;

/** The explanation card of a question: the trick's name and its steps worked on the question's numbers. */
public class TrickCardRenderer {

    public static class TrickCardData {
        public String title;
        public String steps;

        TrickCardData(String title, String steps) {
            this.title = title;
            this.steps = steps;
        }
    }

    public static TrickCardData buildTrickData(Context context, String trickType, int a, int b) {
        // units is b's last digit, so b - units is b rounded down to whole tens.
        int units = b % 10;
        switch (trickType) {
            case "multiply":
                return new TrickCardData(context.getString(R.string.trick_multiply_practise),
                        a + " × " + b + " = " + a + " × " + (b - units) + " + " + a + " × " + units
                                + " = " + a * (b - units) + " + " + a * units + " = " + a * b);
            case "addition":
                return new TrickCardData(context.getString(R.string.trick_addition_practise),
                        a + " + " + b + " = " + a + " + " + (b - units) + " + " + units
                                + " = " + (a + b - units) + " + " + units + " = " + (a + b));
            case "subtraction":
                return new TrickCardData(context.getString(R.string.trick_subtraction_practise),
                        a + " − " + b + " = " + a + " − " + (b - units) + " − " + units
                                + " = " + (a - b + units) + " − " + units + " = " + (a - b));
            case "division":
                // Uses integer division. Example: 84 ÷ 7 = 12, 7 × 12 = 84.
                return new TrickCardData(context.getString(R.string.trick_division_practise),
                        a + " ÷ " + b + " = " + a / b + ", " + b + " × " + a / b + " = " + a);
            case "square":
                // d is a's last digit, and b is not used. Example: 23² = 20 × 26 + 3² = 520 + 9 =
                // 529.
                int d = a % 10;
                return new TrickCardData(context.getString(R.string.trick_square_practise),
                        a + "² = " + (a - d) + " × " + (a + d) + " + " + d + "² = " + (a - d) * (a + d) + " + " + d * d + " = " + a * a);
            default:
                // Any other type, unknown ones included, is shown as a percentage, with integer
                // division. Example: 15% × 80 = 15 × 80 ÷ 100 = 12.
                return new TrickCardData(context.getString(R.string.trick_percentage_practise),
                        a + "% × " + b + " = " + a + " × " + b + " ÷ 100 = " + a * b / 100);
        }
    }

    /**
     * Only the steps are bound, so the card view must contain a TextView with the id trickSteps.
     */
    public static void bindTrickCard(Context context, View cardView, TrickCardData data) {
        ((TextView) cardView.findViewById(R.id.trickSteps)).setText(data.steps);
    }
}
