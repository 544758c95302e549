/*
 * Checks app start-up in Robolectric. It covers four things: Application.onCreate copies
 * remote-config defaults into AppConfig's static fields, the splash screen counts sessions, sets
 * the referrer flag, stores usage time and forwards to MainActivity, MainActivity applies a saved
 * language, and the home screen's reminder alarm posts a notification with a daily cap. All the
 * persisted values are read back from named SharedPreferences files through prefs().
 */
package com.obremex.mathstricks;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import app.core.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void remoteConfigDefaultsReachAppConfig() {
        // These are set to values unlike the defaults first, so the asserts prove onCreate
        // overwrote them.
        AppConfig.SHOW_GAMES = false;
        AppConfig.RATE_LATER_THRESHOLD = -1;
        app.onCreate();
        // Idle so work that onCreate queued on the main thread has run before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.SHOW_GAMES);
        assertEquals(5, AppConfig.RATE_LATER_THRESHOLD);
    }

    @Test
    public void splashCountsSessionChecksReferrerOnceTracksTimeAndOpensHome() throws Exception {
        ActivityController<SplashScreensActivity> splash = Robolectric.buildActivity(SplashScreensActivity.class).setup();
        assertTrue(prefs("app_prefs").getBoolean("referrer_checked", false));
        assertEquals(1, prefs("session_details").getInt("sessionCount", 0));
        Thread.sleep(1100); // the timer reads the wall clock
        // Pausing stores the elapsed time. Sleeping for over a second is what makes the stored
        // total reach at least 1.
        splash.pause();
        assertTrue(prefs("usage_duration").getLong("total_time_used", 0) >= 1);

        // One second of looper time lets the splash delay run and start the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // A second splash start raises sessionCount from 1 to 2.
        Robolectric.buildActivity(SplashScreensActivity.class).setup();
        assertEquals(2, prefs("session_details").getInt("sessionCount", 0));
    }

    @Test
    public void savedLanguageIsApplied() {
        // commit() writes synchronously, so the activity built next reads "fr".
        prefs("language_prefs").edit().putString("language", "fr").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The saved language must reach the home activity's resource configuration.
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void reminderAlarmPostsItsNotification() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the scheduled PendingIntent delivers the alarm's broadcast without waiting for
        // its time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // No more than MAX_DAILY_NOTIFICATIONS until the reminder is scheduled again.
        for (int i = 0; i < AppConfig.MAX_DAILY_NOTIFICATIONS + 1; i++) alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // MAX + 1 further sends still leave the stored count at MAX, so the counter stops at the
        // cap.
        assertEquals(AppConfig.MAX_DAILY_NOTIFICATIONS,
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("notification_count", 0));
        // Delivering reminders must not finish the home screen.
        assertFalse(home.isFinishing());
    }
}
