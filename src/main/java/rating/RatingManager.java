/*
 * Stores each rating under keys built from the chapter name, then logs the same values as an
 * analytics event. A second rating of the same chapter overwrites the first. Workout and practice
 * ratings use separate key prefixes and event names, so they never overwrite each other.
 */
package rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Keeps the user's rating of each chapter ("chapter_ratings") and reports it to analytics.
 */
public class RatingManager {
    private final Context context;
    private final SharedPreferences prefs;

    public RatingManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("chapter_ratings", Context.MODE_PRIVATE);
    }

    public void saveWorkoutRating(String chapterName, int rating, boolean thumbUp) {
        // apply updates the preferences in memory at once and writes them to disk in the
        // background, so logging the event below does not wait on storage.
        prefs.edit().putInt("workout_rating_" + chapterName, rating)
                .putBoolean("workout_thumb_up_" + chapterName, thumbUp).apply();
        Bundle params = new Bundle();
        params.putString("chapter_name", chapterName);
        params.putInt("rating", rating);
        params.putBoolean("thumb_up", thumbUp);
        FirebaseAnalytics.getInstance(context).logEvent("workout_rating", params);
    }

    public void savePracticeRating(String chapterName, int rating, int chapterScore) {
        prefs.edit().putInt("practice_rating_" + chapterName, rating)
                .putInt("practice_score_" + chapterName, chapterScore).apply();
        Bundle params = new Bundle();
        params.putString("chapter_name", chapterName);
        params.putInt("rating", rating);
        params.putInt("score", chapterScore);
        FirebaseAnalytics.getInstance(context).logEvent("practice_rating", params);
    }
}
