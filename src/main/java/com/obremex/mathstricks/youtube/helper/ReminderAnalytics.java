package com.obremex.mathstricks.youtube.helper;

import android.util.Log;

/** Analytics events of the videos tab, written to Logcat. */
public class ReminderAnalytics {
    private static final String TAG = "ReminderAnalytics";

    public static void logCategorySelected(String categoryId, int visibleCount) {
        Log.i(TAG, "video_category_selected " + categoryId + " visible=" + visibleCount);
    }

    public static void logVideoOpened(String videoId, String category, String source) {
        Log.i(TAG, "video_opened " + videoId + " category=" + category + " source=" + source);
    }

    public static void logFavoriteChanged(String videoId, boolean isFavorite) {
        Log.i(TAG, "video_favorite " + videoId + " favorite=" + isFavorite);
    }

    public static void logShare(String kind) {
        Log.i(TAG, "share " + kind);
    }

    public static void logLanguageChanged(String languageCode) {
        Log.i(TAG, "video_language " + languageCode);
    }
}
