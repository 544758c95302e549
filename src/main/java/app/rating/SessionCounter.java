/*
 * Keeps a running session count under "sessionCount" in the "session_details" preferences.
 * incrementSessionCount adds one to the stored value, and getSessionCount reads it back; both
 * treat a missing count as zero.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SessionCounter {
    public static void incrementSessionCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session_details", Context.MODE_PRIVATE);
        int count = prefs.getInt("sessionCount", 0);
        count++; // Increment the count for this session

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sessionCount", count);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate getSessionCount sees the new count.
        editor.apply();
    }

    public static int getSessionCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("session_details", Context.MODE_PRIVATE);
        return prefs.getInt("sessionCount", 0);
    }
}
