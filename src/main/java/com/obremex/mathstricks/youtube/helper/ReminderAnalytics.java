/*
 * Builds a Bundle of parameters for each reminder or video event and logs it through the shared
 * AppConfig.analytics instance. Every method goes through log, which drops the event while that
 * instance is null. The counts and ids are computed by the callers; this class only names the
 * event and its parameter keys.
 */
package com.obremex.mathstricks.youtube.helper;

import android.os.Bundle;

import app.core.AppConfig;

/**
 * Reminder and video events for Firebase Analytics, through the instance AppConfig.initAnalytics
 * made. Nothing is logged before that instance exists.
 */
public class ReminderAnalytics {

    /**
     * Events sent before initialisation are dropped, not queued.
     */
    private static void log(String event, Bundle params) {
        if (AppConfig.analytics != null) {
            AppConfig.analytics.logEvent(event, params);
        }
    }

    /**
     * Sent with the new state of the master switch and how many reminders exist.
     */
    public static void logReminderToggled(boolean enabled, int reminderCount) {
        Bundle params = new Bundle();
        params.putBoolean("enabled", enabled);
        params.putInt("reminder_count", reminderCount);
        log("reminder_toggled", params);
    }

    /**
     * The callers work out every count, including how reminders split into morning, afternoon and
     * evening; this method only reports them under fixed keys.
     */
    public static void logStats(int total, int morning, int afternoon, int evening, int weekdays, int weekends, int daily) {
        Bundle params = new Bundle();
        params.putInt("total", total);
        params.putInt("morning", morning);
        params.putInt("afternoon", afternoon);
        params.putInt("evening", evening);
        params.putInt("weekdays", weekdays);
        params.putInt("weekends", weekends);
        params.putInt("daily", daily);
        log("reminder_stats", params);
    }

    /**
     * visibleCount is the number the caller reports as visible after choosing the category.
     */
    public static void logCategorySelected(String categoryId, int visibleCount) {
        Bundle params = new Bundle();
        params.putString("category", categoryId);
        params.putInt("visible_count", visibleCount);
        log("video_category_selected", params);
    }

    /**
     * source names where the video was opened from, as the caller passes it.
     */
    public static void logVideoOpened(String videoId, String category, String source) {
        Bundle params = new Bundle();
        params.putString("video_id", videoId);
        params.putString("category", category);
        params.putString("source", source);
        log("video_opened", params);
    }

    public static void logFavoriteChanged(String videoId, boolean isFavorite) {
        Bundle params = new Bundle();
        params.putString("video_id", videoId);
        params.putBoolean("favorite", isFavorite);
        log("video_favorite_changed", params);
    }

    public static void logShare(String kind) {
        Bundle params = new Bundle();
        params.putString("kind", kind);
        log("share", params);
    }

    public static void logLanguageChanged(String languageCode) {
        Bundle params = new Bundle();
        params.putString("language", languageCode);
        log("video_language_changed", params);
    }
}
