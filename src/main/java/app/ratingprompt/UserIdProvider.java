/*
 * Returns a random UUID string kept in the private user_id preferences, creating and saving it on
 * the first call so that later calls, including after a restart, get the same value.
 */
package app.ratingprompt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A per-install user id, made on first use and kept in preferences. */
public class UserIdProvider {
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
