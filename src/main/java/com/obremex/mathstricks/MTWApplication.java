/*
 * Runs process-wide startup. It registers test devices with Mobile Ads, forces night mode,
 * initializes analytics, and starts an asynchronous Remote Config fetch; it then starts the sync
 * and background tasks and applies the saved language. The fetch completes later, on its listener.
 * Only on success does it copy each remote value into the static AppConfig fields that other
 * screens read, and then create the ads helper. Until that happens, AppConfig keeps the values it
 * already held, so screens opened early see those values.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;

import app.ratingprompt.LocaleUtil;

import ads.AdsHelper;

import base.BaseApplication;

import prefs.LanguagePrefs;

import tasks.BackgroundTask;
import tasks.SyncTask;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AppCompatDelegate;

/*
A custom App Application class to integrate with Android platform
 */
public class MTWApplication extends BaseApplication {
    /**
     * Stays null until a successful Remote Config fetch. It is assigned once the AppConfig fields
     * have been updated.
     */
    private static AdsHelper configHelper = null;
    private void fetchRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 3600 seconds is one hour. Within that window, fetchAndActivate serves cached values
        // instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults from the XML resource apply to any key the server does not provide, and to the
        // period before any fetch has succeeded.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.default_config);
        // Returns immediately. The listeners below run once the fetch finishes, so nothing after
        // this call in onCreate waits for the values.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        try {
                            // True when newly fetched values were activated, and false when the
                            // active values were already current. The fields below are copied in
                            // either case.
                            boolean updated = task.getResult();
                            Log.d("SPLASH_SCREEN_ACTIVITY", "Config params updated: " + updated);
                            // Each remote key is copied into a static AppConfig field.
                            // SettingsActivity, for example, reads SAVE_PROGRESS_V2 and
                            // PROBLEM_BLOCK_MODE from these fields to hide rows.
                            AppConfig.RATING_WAIT_TIME = firebaseRemoteConfig.getLong("rating_wait_time");
                            AppConfig.DEFAULT_NOTIFICATION = firebaseRemoteConfig.getBoolean("default_notification");
                            AppConfig.SHOW_IN_APP_PURCHASE = firebaseRemoteConfig.getBoolean("show_in_app_purchase");
                            AppConfig.SHOW_PRACTICE_PURCHASE = firebaseRemoteConfig.getBoolean("show_practice_purchase");
                            AppConfig.SHOW_VIDEOS = firebaseRemoteConfig.getBoolean("show_videos");
                            AppConfig.SHOW_OPEN_ADS = firebaseRemoteConfig.getBoolean("show_open_ads");
                            AppConfig.SHOW_NATIVE_ADS_V2 = firebaseRemoteConfig.getBoolean("show_native_ads_v2");
                            AppConfig.SHOW_RATING = firebaseRemoteConfig.getBoolean("show_rating");
                            AppConfig.SHOW_PROGRESS = firebaseRemoteConfig.getBoolean("show_progress");
                            AppConfig.SAVE_PROGRESS = firebaseRemoteConfig.getBoolean("save_progress");
                            AppConfig.SAVE_PROGRESS_V2 = firebaseRemoteConfig.getBoolean("save_progress_v2");
                            AppConfig.WORKOUT_DIALOG_V2 = firebaseRemoteConfig.getBoolean("workout_dialog_v2");
                            AppConfig.PROBLEM_BLOCK_MODE = firebaseRemoteConfig.getBoolean("problem_block_mode");
                            AppConfig.SHOW_HELP_HOME_PAGE = firebaseRemoteConfig.getBoolean("show_help_home_page");
                            AppConfig.SHOW_HELP_RESULT_VIEW = firebaseRemoteConfig.getBoolean("show_help_result_view");
                            AppConfig.SHOW_RATING_V2 = firebaseRemoteConfig.getBoolean("show_rating_v2");
                            // The long value is narrowed to int. Values outside the int range wrap
                            // around.
                            AppConfig.SHOW_RATING_THRESHOLD = (int) firebaseRemoteConfig.getLong("show_rating_threshold");
                            AppConfig.AUTO_SELECT_SYSTEM_LANGUAGE = firebaseRemoteConfig.getBoolean("auto_select_system_language");
                            AppConfig.SHOW_INSIGHTS = firebaseRemoteConfig.getBoolean("show_insights");
                            AppConfig.SHOW_FAVORITES = firebaseRemoteConfig.getBoolean("show_favorites");
                            AppConfig.SHOW_GAMES = firebaseRemoteConfig.getBoolean("show_games");
                            AppConfig.SEPARATE_ADUNIT_INDIA = firebaseRemoteConfig.getBoolean("seperate_adunit_India");
                            AppConfig.SHOW_RATING_IN_RESULT_VIEW = firebaseRemoteConfig.getBoolean("show_rating_in_result_view");
                            AppConfig.INTEGRITY_CHECK_ENABLED = firebaseRemoteConfig.getBoolean("integrity_check_enabled");
                            // Long.valueOf(...).intValue() narrows the same way as an (int) cast.
                            AppConfig.RATING_MESSAGE_CODE = Long.valueOf(firebaseRemoteConfig.getLong("rating_message_code")).intValue();
                            AppConfig.RATING_LEVEL = Long.valueOf(firebaseRemoteConfig.getLong("rating_level")).intValue();
                            AppConfig.RATE_LATER_THRESHOLD = Long.valueOf(firebaseRemoteConfig.getLong("rate_later_threshold_v2")).intValue();
                        } catch (Exception e) {
                            Log.d("RatingWaitTimeException", e.getMessage());
                        }
                        Log.d("MTW RatingWaitTime: ", String.valueOf(AppConfig.RATING_WAIT_TIME));
                        Log.d("NotificationByDefault: ", String.valueOf(AppConfig.DEFAULT_NOTIFICATION));
                        Log.d("MTW ShowInAppPurchase: ", String.valueOf(AppConfig.SHOW_IN_APP_PURCHASE));
                        Log.d("MTW ShowVideos: ", String.valueOf(AppConfig.SHOW_VIDEOS));
                        Log.d("MTW RatingLevel: ", String.valueOf(AppConfig.RATING_LEVEL));
                        Log.d("MTW ShowOpenAds: ", String.valueOf(AppConfig.SHOW_OPEN_ADS));
                        Log.d("MTW ShowNativeAds: ", String.valueOf(AppConfig.SHOW_NATIVE_ADS_V2));
                        Log.d("MTW ShowRating: ", String.valueOf(AppConfig.SHOW_RATING));
                        Log.d("MTW RateThreshold: ", String.valueOf(AppConfig.RATE_LATER_THRESHOLD));
                        // Created only after the flags are assigned, so the helper sees the
                        // fetched values.
                        configHelper = new AdsHelper(MTWApplication.this);
                    }
                })
                .addOnFailureListener(e -> {
                    // On failure the error is only logged, and AppConfig keeps its earlier values.
                    Log.e("FIREBASE_CONFIG", "Specific error: " +
                            e.getClass().getSimpleName() + " - " + e.getMessage(), e);
                });
    }

    /**
     * Starts the background task.
     */
    private void startBackgroundTask()
    {
        try
        {
            // The version tag from AppConfig is handed to the task. Any exception thrown while
            // creating or starting it is only printed.
            BackgroundTask backgroundTask = new BackgroundTask(MTWApplication.this, AppConfig.versionTag);
            backgroundTask.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the user's preferred language.
     */
    private void applyLocale() {
        LanguagePrefs languagePrefs = new LanguagePrefs(this);
        String appLang = languagePrefs.getLanguage();
        // The stored language code is turned into a Locale and applied to this application
        // context.
        LocaleUtil.setLocale(this, new Locale(appLang));
    }

    /**
     * Starts the data synchronization task.
     */
    private void startSyncTask() {
        SyncTask syncTask = new SyncTask(this);
        syncTask.execute();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Devices on this list are sent test ads by Mobile Ads instead of live ones.
        List<String> testDeviceIds = Arrays.asList("04C06D436BB4548C48F6344B89BBBF1E");

        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        // Night mode is forced on for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        AppConfig.initAnalytics(getApplicationContext());

        // This catch only covers exceptions thrown synchronously while starting the fetch.
        // Failures of the fetch itself reach the failure listener instead.
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            Log.e("LAUNCH", e.getMessage());
        }

        // Both tasks are started after the fetch has begun but before the locale is applied.
        startSyncTask();

        startBackgroundTask();

        applyLocale();
    }


}
