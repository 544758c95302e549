/*
 * Decides whether to ask for a rating by turning usage into one score and comparing it with
 * thresholds from AppConfig. collectStats gathers a count from the Summary loaded by
 * ChapterRepository, total time from a UsageTimer and the session count from SessionCounter, and
 * RatingScore weights them. The static shouldShowPrompt is a separate gate on the stored flags. In
 * remind-later mode, maybeShowPrompt compares the gain over the last saved score rather than the
 * score itself.
 */
package app.rating;

import app.core.AppConfig;
import app.core.UsageTimer;
import stats.Summary;
import app.ratingprompt.ChapterRepository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;

public class RatePrompt {

    /**
     * Both thresholds keep the value 50 only until maybeShowPrompt overwrites them from AppConfig
     * before comparing.
     */
    private double threshold = 50;
    private double remindThreshold = 50;

    /**
     * A new UsageTimer is created on each collectStats call.
     */
    private UsageTimer timer;

        private Context context;

        public RatePrompt(Context context) {
            this.context = context;
        }

    /**
     * Returns false when prompts are off, when rate_clicked is set in the default preferences, or
     * when dont_show_again is set in "rate_me".
     */
    public static boolean shouldShowPrompt(Context context) {
        if( !AppConfig.ratePromptEnabled )
            return false;
        SharedPreferences prefs = context.getSharedPreferences(
                "rate_me", Context.MODE_PRIVATE);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultPrefs.getBoolean("rate_clicked", false)) {
            return false;
        }
        return !prefs.getBoolean("dont_show_again", false);
    }

    private double lastScore() {
        SharedPreferences prefs = context.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
        // The default is 0 when no score has been saved, so the first remind-later check measures
        // the whole current score.
        return prefs.getFloat("rate_last_score", 0f);
    }

    private void saveLastScore(double score) {
        SharedPreferences prefs = context.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // SharedPreferences has no double type, so the score is stored as a float and read back at
        // float precision.
        editor.putFloat("rate_last_score", (float) score);
        editor.apply();
    }

    public RatingInputs collectStats() {
        try {
            // A JSONException from the load is rethrown unchecked, so it escapes collectStats and
            // maybeShowPrompt.
            Summary summary =  ChapterRepository.load(null, context);
            timer = new UsageTimer(context);

            int solved = summary.getCount();
            long seconds = timer.getTotalTimeUsed();
            int sessions = SessionCounter.getSessionCount(context);

            return  new RatingInputs(solved, seconds, sessions);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Returns true if the user chose to be reminded later
    public boolean isRemindLater(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rate_me", Context.MODE_PRIVATE);
        if (prefs.getBoolean("remind_later", false)) {
            return true;
        }
        return false;
    }

    // Returns true if the prompt should be shown; the current score is then saved
    public boolean maybeShowPrompt() {
        double score = RatingScore.score(collectStats());

        // Both thresholds are taken from AppConfig.
        threshold = AppConfig.ratePromptThreshold;
        remindThreshold = AppConfig.ratePromptRemindThreshold;

        if (isRemindLater(context)) {
            // Example: with a remind threshold of 50 and a saved score of 40, a score of 80 gains
            // only 40 and returns false, while 95 gains 55, saves 95 and returns true.
            if( (score - lastScore()) >= remindThreshold) {
                saveLastScore(score);
                return true;
            }
            return false;
        } else {
            if (score >= threshold) {
                // The saved score becomes the base for later remind-later comparisons.
                saveLastScore(score);
                return true;
            }
            return false;
        }
    }
}
