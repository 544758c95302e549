/*
 * Runs when a reminder alarm fires. It counts the broadcast in the default preferences and then
 * posts one notification that opens SplashScreensActivity. Once the counter reaches the limit,
 * further broadcasts do nothing until ReminderStore.rescheduleAll sets the counter back to 0. The
 * text is the note carried in the alarm's intent, or the default reminder text when that note is
 * missing or empty.
 */
package com.obremex.mathstricks.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.core.AppConfig;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.SplashScreensActivity;

/**
 * The practice reminder: posts a notification that opens the app, at most
 * AppConfig.MAX_DAILY_NOTIFICATIONS times between two schedulings (counter "notification_count").
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * stay equal.
     */
    public static final String CHANNEL_ID = "practice_reminders";
    /**
     * Because the id is fixed, each new reminder replaces one that is still on screen instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1001;
    /** The user's reminder note, shown instead of the default text when not empty. */
    public static final String EXTRA_NOTE = "note";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The counter is kept in the default preferences, which is the same file that
        // ReminderStore.rescheduleAll resets.
        int count = pref.getInt("notification_count", 0);
        // With a limit of N, broadcast N+1 and every later one returns here without posting
        // anything.
        if (count >= AppConfig.MAX_DAILY_NOTIFICATIONS) return;
        // The counter is raised before posting, so a broadcast that fails later still counts.
        pref.edit().putInt("notification_count", count + 1).apply();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onwards. Creating an existing channel
        // again is allowed, so running this on every broadcast is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed because the activity is started from outside any activity.
        Intent open = new Intent(context, SplashScreensActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and the same target intent make every notification share one
        // PendingIntent.
        PendingIntent content = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(TextUtils.isEmpty(intent.getStringExtra(EXTRA_NOTE))
                        ? context.getString(R.string.reminder_text) : intent.getStringExtra(EXTRA_NOTE))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }
}
