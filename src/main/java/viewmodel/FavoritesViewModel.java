package viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;

/** The user's like or dislike of each chapter level, kept per user and difficulty. */
public class FavoritesViewModel extends AndroidViewModel {
    private final SharedPreferences feedback;
    private final String prefix;

    public FavoritesViewModel(Application application, String userId, int difficulty) {
        super(application);
        feedback = application.getSharedPreferences("level_feedback", Context.MODE_PRIVATE);
        prefix = userId + "/" + difficulty + "/";
    }

    /** Null when the level has no feedback yet. */
    public Boolean getFeedback(String chapterKey, int level) {
        String key = prefix + chapterKey + "/" + level;
        return feedback.contains(key) ? feedback.getBoolean(key, false) : null;
    }

    public void setFeedback(String chapterKey, int level, boolean isLiked) {
        feedback.edit().putBoolean(prefix + chapterKey + "/" + level, isLiked).apply();
    }
}
