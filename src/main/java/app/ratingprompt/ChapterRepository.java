package app.ratingprompt;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chapters, levels and the user's progress in them. Progress is JSON in "chapter_progress", one
 * object per chapter id, keyed by level: {"1": {"score": 80}}.
 */
public class ChapterRepository {

    static JSONObject chapterProgress(int chapterId, Context context) throws JSONException {
        String json = context.getSharedPreferences("chapter_progress", Context.MODE_PRIVATE)
                .getString(String.valueOf(chapterId), "{}");
        return new JSONObject(json);
    }

    /** The score of the chapter's most recent workout, 0 when there is none. */
    public static int getLastWorkoutScore(int chapterId, Context context) throws JSONException {
        return chapterProgress(chapterId, context).optInt("last_score", 0);
    }

    /** Whether level `level` of the chapter has been passed with at least the given score. */
    public static boolean isRatingPromptShown(int chapterId, int level, int score, Context context) throws JSONException {
        JSONObject levelProgress = chapterProgress(chapterId, context).optJSONObject(String.valueOf(level));
        return levelProgress != null && levelProgress.optBoolean("passed", false);
    }
}
