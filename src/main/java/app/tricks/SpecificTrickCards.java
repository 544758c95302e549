/*
 * Builds the card for a named trick by reusing the generic renderer's steps and replacing its
 * title with one built from the trick id, with underscores turned into spaces.
 */
package app.tricks;

import android.content.Context;

import com.obremex.mathstricks.R;

/** The explanation card of a named trick's question. */
public class SpecificTrickCards {

    /** Squares are explained as squares, every other trick as the product it is. */
    public static TrickCardRenderer.TrickCardData buildTrickData(Context context, String trickId, int a, int b) {
        // Example: a b of 2 gives the square steps for a, and a b of 7 gives the multiply steps
        // for a × 7.
        TrickCardRenderer.TrickCardData data = TrickCardRenderer.buildTrickData(context, b == 2 ? "square" : "multiply", a, b);
        data.title = context.getString(R.string.trick_named_practise, trickId.replace('_', ' '));
        return data;
    }
}
