/*
 * Stores one boolean per level in the level_feedback preferences under the key
 * userId/difficulty/chapterKey/level, so each user and difficulty sees only its own entries.
 * getFeedback and setFeedback each work on a single key. getFavorites scans every stored entry,
 * keeps the true ones under this prefix and parses the chapter key and level back out of the key.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The user's like or dislike of each chapter level, kept per user and difficulty. A liked level is
 * a favourite.
 */
public class FavoritesViewModel extends AndroidViewModel {
    private final SharedPreferences feedback;
    private final String prefix;

    public FavoritesViewModel(Application application, String userId, int difficulty) {
        super(application);
        feedback = application.getSharedPreferences("level_feedback", Context.MODE_PRIVATE);
        // E.g. user u1 at difficulty 2 gives u1/2/, and level 3 of chapter add is stored as
        // u1/2/add/3; the trailing slash keeps difficulty 2 from matching difficulty 20.
        prefix = userId + "/" + difficulty + "/";
    }

    /** Null when the level has no feedback yet. */
    public Boolean getFeedback(String chapterKey, int level) {
        String key = prefix + chapterKey + "/" + level;
        // contains is checked first because getBoolean alone cannot tell a stored false from a
        // missing key.
        return feedback.contains(key) ? feedback.getBoolean(key, false) : null;
    }

    public void setFeedback(String chapterKey, int level, boolean isLiked) {
        feedback.edit().putBoolean(prefix + chapterKey + "/" + level, isLiked).apply();
    }

    /** The liked levels, grouped by chapter key, each chapter's levels in order. */
    public List<Favorite> getFavorites() {
        List<Favorite> favorites = new ArrayList<>();
        for (Map.Entry<String, ?> entry : feedback.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && Boolean.TRUE.equals(entry.getValue())) {
                String[] keyAndLevel = entry.getKey().substring(prefix.length()).split("/");
                favorites.add(new Favorite(keyAndLevel[0], Integer.parseInt(keyAndLevel[1])));
            }
        }
        // Sorts by chapter key text, then by level as an int, so level 10 comes after level 9.
        Collections.sort(favorites, Comparator.comparing((Favorite f) -> f.chapterKey).thenComparingInt(f -> f.level));
        return favorites;
    }

    public static class Favorite {
        private final String chapterKey;
        private final int level;

        Favorite(String chapterKey, int level) {
            this.chapterKey = chapterKey;
            this.level = level;
        }

        /** The chapter's key, which ChapterRepository.getChapterInfoId takes like a title. */
        public String getChapterTitle() {
            return chapterKey;
        }

        public int getLevel() {
            return level;
        }
    }
}
