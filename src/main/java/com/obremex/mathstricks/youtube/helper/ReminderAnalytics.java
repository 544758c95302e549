package com.obremex.mathstricks.youtube.helper;

import android.os.Bundle;

import app.core.AppConfig;

/**
 * Reminder events for Firebase Analytics, through the instance AppConfig.initAnalytics made.
 * Nothing is logged before that instance exists.
 */
public class ReminderAnalytics {

    private static void log(String event, Bundle params) {
        if (AppConfig.analytics != null) {
            AppConfig.analytics.logEvent(event, params);
        }
    }

    public static void logReminderToggled(boolean enabled, int reminderCount) {
        Bundle params = new Bundle();
        params.putBoolean("enabled", enabled);
        params.putInt("reminder_count", reminderCount);
        log("reminder_toggled", params);
    }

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
}
