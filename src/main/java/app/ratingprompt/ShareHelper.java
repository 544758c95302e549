/*
 * Builds a plain-text message from a string resource filled with a workout title and a level, and
 * opens the system share chooser with it; prepare does nothing, so shareCard needs no setup first.
 */
package app.ratingprompt;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obremex.mathstricks.R;

/** Shares a line about a cleared level through the system share sheet. */
public class ShareHelper {
    /** Nothing to ready for a text share. */
    public static void prepare(Context context) {
    }

    public static void shareCard(Context context, View card, String workoutTitle, int level) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_card_text, workoutTitle, level));
        // The new-task flag lets the chooser start from a context that is not an activity, such as
        // the application context; a null title leaves the chooser untitled.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
