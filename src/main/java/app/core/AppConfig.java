/*
 * Holds process-wide settings as static fields and groups static helpers that read them or the
 * device: screen and banner sizing, locale and right-to-left checks, installed-package checks,
 * preference-backed flags, reminder scheduling, sharing, analytics logging, and banner and native
 * ad loading. The class is abstract and every member is static, so callers read and assign the
 * fields directly rather than through an instance. Ad decisions go through shouldShowAds, which
 * checks premiumActive, then the paymentDetails preferences, then a lazily filled adFreeCache.
 * logClickEvent creates the analytics instance itself when initAnalytics has not been called yet.
 */
package app.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import languages.Language;
import model.DifficultyLevel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.receiver.NotificationReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import app.ratingprompt.ChapterRepository;
import prefs.LanguagePrefs;
import premium.PremiumChecker;
import rating.RatingManager;

public abstract class AppConfig {
    /**
     * Null until shouldShowAds first reaches PremiumChecker. After that it holds that call's
     * canShowAds result, and later calls reuse it until something sets it back to null.
     */
    public static Boolean adFreeCache;
    public static boolean initialized = false;
    /**
     * Assigned by initAnalytics; logClickEvent calls initAnalytics first while this is still null.
     */
    public static FirebaseAnalytics analytics;
    public static boolean adInitialized = false;
    public static boolean debugMode = false;
    public static boolean ADSDISABLED = false;
    public static boolean RATINGENABLED = true;
    public static boolean BANNERADENABLED = false;
    public static boolean INTERSTITIALADENABLED = true;
    public static boolean APPTESTMODE = false;
    public static boolean NATIVEADSENABLED = true;
    public static boolean FULLSCREENENABLED = false;
    public static boolean CHAPTER_REVIEW_ENABLED = true;
    public static boolean REVIEWREQUESTED = false;

    /**
     * Parsed by getWorkoutLevelRange as one integer or two comma-separated integers. The default
     * "0" yields {0, -1}.
     */
    public static String LEVELRANGE = "0";
    public static String PREF_LANG;
    public static int SPLASH_DELAY_MS = 2000;
    public static int questionsPerSet = 10;
    public static long sessionTimeoutSeconds = 30;
    public static int ratePromptRemindThreshold = 75;
    public static boolean autoplayEnabled = true;
    public static boolean resultReviewEnabled = true;
    public static boolean ratePromptEnabled = false;
    public static boolean feedbackEnabled = true;
    public static int ratePromptThreshold = 50;
    public static boolean offlineMode = false;
    public static boolean hapticEnabled = true;
    public static int COL_COUNT = 4;
    public static boolean darkMode = false;
    public static boolean notificationsEnabled = true;
    public static int reminderDays = 2;
    public static String versionTag = "2";
    public static boolean adFree = false;
    public static boolean tutorialShown = false;
    public static int reminderRepeatDays = 2;
    public static int default_category = 1;
    public static boolean vibrationEnabled = true;
    public static boolean premiumActive = false;
    public static boolean shareEnabled = true;

    public static int MAX_DAILY_NOTIFICATIONS = 2;

    /** Run-once gate for the language split install in BaseActivity.attachBaseContext. */
    public static boolean languageSplitCheckPending = true;

    // Remote-config flags; MTWApplication assigns the fetched values. Defaults match res/xml/default_config.
    public static long RATING_WAIT_TIME = 0;
    /**
     * Flags listed without an initializer, such as SHOW_OPEN_ADS, AUTO_SELECT_SYSTEM_LANGUAGE and
     * INTEGRITY_CHECK_ENABLED, start false by Java's default; all the others in this declaration
     * start true.
     */
    public static boolean DEFAULT_NOTIFICATION = true, SHOW_IN_APP_PURCHASE = true, SHOW_PRACTICE_PURCHASE = true, SHOW_VIDEOS = true,
            SHOW_OPEN_ADS, SHOW_NATIVE_ADS_V2, SHOW_RATING = true, SHOW_PROGRESS = true, SAVE_PROGRESS = true,
            SAVE_PROGRESS_V2 = true, WORKOUT_DIALOG_V2 = true, PROBLEM_BLOCK_MODE = true, SHOW_HELP_HOME_PAGE = true,
            SHOW_HELP_RESULT_VIEW = true, SHOW_RATING_V2 = true, AUTO_SELECT_SYSTEM_LANGUAGE, SHOW_INSIGHTS = true,
            SHOW_FAVORITES = true, SHOW_GAMES = true, SEPARATE_ADUNIT_INDIA, SHOW_RATING_IN_RESULT_VIEW = true,
            INTEGRITY_CHECK_ENABLED;
    public static int SHOW_RATING_THRESHOLD = 3, RATING_MESSAGE_CODE = 0, RATING_LEVEL = 4, RATE_LATER_THRESHOLD = 5;
    /**
     * Stays null until some caller assigns it; getSystemLanguage computes the value but does not
     * store it here.
     */
    public static String systemLanguage = null;
    /** Formatted Play prices cached by BillingManager.loadPriceIntoView: ad-free, practice access. */
    public static String preferredLanguage, countryCode;

    /**
     * Multiplies by the display density scale without rounding, so 16 dp at a density of 2.0 gives
     * 32.0 px.
     */
    public static float dpToPx(int dpValue, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dpValue * metrics.density;
    }


    /**
     * Converts the usable window width from pixels to dp and asks the ads SDK for an anchored
     * adaptive banner of that width in the current orientation.
     */
    public static AdSize getAdSize(AppCompatActivity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels;

        // On API 30 and later the current window bounds are used, minus the left and right system
        // bar insets. A 1080 px window with no insets at density 2.625 gives 411 dp, because the
        // cast to int truncates 411.43.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = activity.getWindowManager();
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets insets = windowMetrics.getWindowInsets();
            int horizontalInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).left +
                    insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).right;
            widthPixels = windowMetrics.getBounds().width() - horizontalInsets;
        } else {
            // Earlier releases use the display width, with no inset subtraction.
            widthPixels = displayMetrics.widthPixels;
        }

        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Only NameNotFoundException maps to false; any other exception from the lookup reaches the
     * caller.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scans every Language constant and compares codes exactly. The comparison is case-sensitive,
     * and a null argument matches nothing.
     */
    public static boolean isLanguageSupported(String lang){
        for(Language language : Language.values()){
            if(language.getCode().equals(lang) ){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {first, second}, with -1 as the second value when LEVELRANGE holds a single number.
     * For example, "2, 5" gives {2, 5}.
     */
    public static int[] getWorkoutLevelRange(){
        List<String> parts = Arrays.asList(LEVELRANGE.split(","));
        int[] outRange = new int[2];

        // With three or more parts neither branch runs and {0, 0} is returned. A non-numeric part
        // throws NumberFormatException to the caller.
        if(parts.size() == 1){
            outRange[0] = Integer.valueOf(parts.get(0));
            outRange[1] = -1;
        }

        if(parts.size() == 2){
            outRange[0] = Integer.valueOf(parts.get(0));
            // Only the second part is trimmed, so a space after the comma is accepted, but a space
            // before the first number makes Integer.valueOf throw.
            outRange[1] = Integer.valueOf(parts.get(1).trim());
        }
        return outRange;
    }

    /**
     * Reads the first locale of the system-wide Resources, not the app's own, so an in-app
     * language choice does not change the result.
     */
    public static String getSystemLanguage(){
        Configuration systemConfig = Resources.getSystem().getConfiguration();
        return systemConfig.getLocales().get(0).getLanguage();
    }

    /**
     * Uses the locale stored through LanguagePrefs. Any exception while reading it is swallowed
     * and reported as left-to-right.
     */
    public static boolean isRtl(Context context){
        try {
            Locale userLocale = new LanguagePrefs(context).getLocale();
            int dir = TextUtils.getLayoutDirectionFromLocale(userLocale);
            if (dir == View.LAYOUT_DIRECTION_RTL) {
                return true;
            }
        }catch (Exception e){}
        return false;
    }

    public static boolean TESTING = false;
    public static int ACTIVITY_COUNT = 0;


    public static void initAnalytics(Context ctx){
        analytics = FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Stores the level's integer value in its own preferences file. getWorkoutCategory reads the
     * same file and key and maps the value back with fromValue, defaulting to 1 when nothing was
     * saved.
     */
    public static void saveWorkoutCategory(Context ctx , DifficultyLevel category){
        SharedPreferences settings = ctx.getSharedPreferences("workout_category", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("workout_category", category.getValue());
        edit.apply();
    }

    public static DifficultyLevel getWorkoutCategory(Context ctx){
        SharedPreferences settings = ctx.getSharedPreferences("workout_category",Activity.MODE_PRIVATE);
        return DifficultyLevel.fromValue(settings.getInt("workout_category", 1));
    }

    /**
     * Resets the stored notification counter, then registers one repeating RTC_WAKEUP broadcast to
     * NotificationReceiver. It first fires reminderDays from now and then repeats every
     * reminderRepeatDays.
     */
    public static void scheduleReminder(AppCompatActivity mContext){

        //Reset notification counter
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("notification_count",0);
        edit.apply();
        //End cleanup

        Intent notificationIntent = new Intent(mContext, NotificationReceiver.class);
        int flags;
        PendingIntent pendingIntent;

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent, so
        // setRepeating replaces the earlier alarm instead of adding a second one. API 31 and later
        // require the mutability flag to be stated explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, flags);
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getBroadcast(mContext, 0, notificationIntent, flags);
        }

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The 24L forces long arithmetic so the multiplication cannot overflow int. With the
        // default of 2 days this adds 172,800,000 ms.
        long triggerAt = System.currentTimeMillis() + (AppConfig.reminderDays * 24L * 60 * 60 * 1000);
        long repeatEveryMillis = AppConfig.reminderRepeatDays * 24L * 60 * 60 * 1000;

        // Since API 19 setRepeating is inexact, so the system may shift delivery to batch it with
        // other alarms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, repeatEveryMillis, pendingIntent);
    }



    /**
     * Builds a plain-text ACTION_SEND intent and passes it straight to startActivity, without
     * wrapping it in a chooser.
     */
    public static void shareApp(Context context) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "Hi,\nCheck out this app based on Math tricks. It has some pretty cool calculation tricks and workouts: \n" +
                "https://play.google.com/store/apps/details?id=com.example.mathapp" +
                "&utm_source=share&utm_medium=referral&utm_campaign=appshare");
        intent.setType("text/plain");

        context.startActivity(intent);
    }


    /**
     * Reads the accessPracticeMode flag from the paymentDetails preferences; it is false when
     * never written.
     */
    public static boolean isPracticeModeUnlocked(Context context){
        SharedPreferences pmnt = context.getSharedPreferences("paymentDetails",Context.MODE_PRIVATE);
        boolean answer = pmnt.getBoolean("accessPracticeMode", false);
        return answer;
    }

    /**
     * Any failure, not just an unknown package, yields false. Errors other than
     * NameNotFoundException are logged first.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            Log.e("RuntimeHelper", "Error checking app installation", e);
            return false;
        }
    }




    /**
     * Checks in order: premiumActive, the stored isAdFree purchase flag, then the cached
     * PremiumChecker answer. The first two return false before PremiumChecker is touched, and any
     * exception also yields false, so errors hide ads rather than show them.
     */
    public static boolean shouldShowAds(Context ctx){
        try {
            if (premiumActive){
                return false;
            }
            SharedPreferences pmnt = ctx.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
            // This local holds the stored purchase flag and shadows the static adFree field of the
            // same name.
            boolean adFree = pmnt.getBoolean("isAdFree", false);
            if (adFree) return false;
            // Only the first call that gets past both checks asks PremiumChecker. Later calls
            // return the cached value even if the purchase state changes afterwards.
            if (adFreeCache == null) {
                adFreeCache = PremiumChecker.getInstance(ctx).canShowAds();
            }
            return adFreeCache;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns only the static adFree field; neither the context nor the paymentDetails preferences
     * that shouldShowAds reads are consulted.
     */
    public static boolean isAdFree(Context ctx) {
        return adFree;
    }

    /**
     * Treats a smallest width of 600 dp or more as a tablet. Smallest width does not depend on
     * orientation, so rotating the device does not change the answer.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        return smallestScreenWidthDp >= 600;
    }


    /**
     * Returns false when nothing was attempted, or when ChapterRepository reports the prompt
     * already shown for this chapter, attempt count and last workout score. A JSONException during
     * the check is printed and treated as not shown, so the prompt is allowed.
     */
    public static boolean shouldShowRatingPrompt(int totalAttempted,int chapterId,Context context){
        int lastWorkoutScore = 0;
        if (totalAttempted == 0){
            return false;
        }

        try {
            lastWorkoutScore = ChapterRepository.getLastWorkoutScore(chapterId, context);
            if(ChapterRepository.isRatingPromptShown(chapterId,totalAttempted,lastWorkoutScore, context) == true){
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sizes the view for the current window, installs a listener that retries failed loads with
     * growing delays, then issues the first request. It must run on a thread with a Looper,
     * because new Handler() binds to the calling thread's looper.
     */
    public static void loadBannerAd(AdView adView, AppCompatActivity activity, String placementName) {
        adView.setAdSize(AppConfig.getAdSize(activity));

        Handler handler = new Handler();
        // A one-element array lets the listener's callbacks change the delay, which a captured
        // local variable could not. Each retry doubles it up to a 60 s cap, giving 5, 10, 20, 40,
        // 60, 60 seconds; a successful load resets it to 5.
        int[] retryDelayMillis = {5000}; // 5 sec initial

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AdLoader", "Banner ad loaded successfully.");
                retryDelayMillis[0] = 5000;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("AdLoader", "Ad failed to load: " + loadAdError.getMessage() + " (code " + loadAdError.getCode() + ") - " + placementName);
                Log.w("AdLoader", "Retrying in " + (retryDelayMillis[0] / 1000) + " seconds.");

                handler.postDelayed(() -> {
                    // Once the activity is finishing or destroyed no new request is made, which
                    // also ends the chain of retries.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        Log.w("AdLoader", "Activity destroyed, stopping ad retries - " + placementName);
                        return;
                    }

                    // Retry requests carry the keyword but not the network extras bundle that the
                    // initial request adds.
                    AdRequest adReq = new AdRequest.Builder()
                            .addKeyword("MathTricksWorkout")
                            .build();

                    adView.loadAd(adReq);

                    retryDelayMillis[0] = Math.min(retryDelayMillis[0] * 2, 60_000);
                }, retryDelayMillis[0]);
            }
        });

        // Initial load
        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addKeyword("MathTricksWorkout")
                .build();

        adView.loadAd(adRequest);
    }

    /**
     * A workout rating stores the thumb flag, and a practice rating stores the chapter score.
     * Errors are logged and recorded in Crashlytics instead of being thrown.
     */
    public static void submitRating(String chapterName, int rating, boolean thumbUp, int chapterScore, boolean isWorkout, Context context) {
        RatingManager ratingManager = new RatingManager(context);
        try {
            if (isWorkout) {
                    ratingManager.saveWorkoutRating(chapterName, rating, thumbUp);
            } else {
                    ratingManager.savePracticeRating(chapterName, rating, chapterScore);
            }

        } catch (Exception e) {
            Log.e("RATING", "An error occurred", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Mode 0 marks the prompt as never to be shown again and clears remind-later. Mode 1 sets
     * remind-later and writes a count of 1 over any earlier count. Any other value writes nothing.
     */
    public static void saveRateMeState(Context context, int updateMode){
        SharedPreferences prefs  = context.getSharedPreferences("rate_me", 0); //0 = mode_private
        if(updateMode == 0){
            SharedPreferences.Editor prefEditor=prefs.edit();
            prefEditor.putBoolean("dont_show_again", true);
            prefEditor.putBoolean("remind_later", false);
            prefEditor.apply();
        }
        if(updateMode == 1){
            SharedPreferences.Editor prefEditor=prefs.edit();
            prefEditor.putBoolean("remind_later", true);
            prefEditor.putInt("remind_later_count", 1);
            prefEditor.apply();
        }
    }


    /**
     * Sets the mtw_click_event user property to the chapter name, then logs an event named by tag
     * with event_click plus optional chapter_name and level. Null chapter or level values are left
     * out of the bundle, and exceptions are printed, never thrown.
     */
    public static void logClickEvent(Context ctx, String tag, String eventName, String chapterName, String levelName) {
        try {
            if (AppConfig.analytics == null) {
                AppConfig.initAnalytics(ctx);
            }
            analytics.setUserProperty("mtw_click_event", chapterName);
                Bundle params = new Bundle();
                params.putString("event_click", eventName);

                if(chapterName != null){
                    params.putString("chapter_name", chapterName);
                }

                if(levelName != null){
                    params.putString("level", levelName);
                }

                AppConfig.analytics.logEvent(tag, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests one native ad. When it arrives, the activity takes ownership of it and the ad it
     * held before is destroyed; the ad is then shown in the native_ad template of the activity's
     * dialog if one exists, otherwise in the activity's own layout.
     */
    public static void loadNativeAd(BaseActivity baseActivity, String nativeAdId, int adTag){
        try {

            // A null id falls back to a fixed ad unit id.
            if (nativeAdId == null ) {
                nativeAdId = "ca-app-pub-3940256099942544/2247696110";
            }

            AdLoader adLoader =
                    new AdLoader.Builder(baseActivity, nativeAdId)
                            .forNativeAd(nativeAd -> {
                                    if (baseActivity.isFinishing() || baseActivity.isDestroyed()) {
                                        // If this callback occurs after the activity is destroyed, the
                                        // new ad is released and nothing else is done.
                                        nativeAd.destroy();
                                        return;
                                    }

                                    // Destroying the earlier ad before storing the new one leaves
                                    // at most one live NativeAd held by the activity.
                                    NativeAd previousAd = baseActivity.getNativeAd();
                                    if (previousAd != null) {
                                        previousAd.destroy();
                                    }

                                    // The previous ad has been released; keep the new one.
                                    baseActivity.setNativeAd(nativeAd);

                                    ColorDrawable backgroundColor = new ColorDrawable(ContextCompat.getColor(baseActivity, R.color.native_ad_background));

                                    // Apply the background color to the template styles.
                                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(backgroundColor).build();

                                    TemplateView template = null;

                                    // When a dialog is present only the dialog is searched. If it
                                    // has no native_ad view, the ad is stored but not displayed.
                                    if(baseActivity.getDialog() != null)
                                        template = baseActivity.getDialog().findViewById(R.id.native_ad);
                                    else
                                        template = baseActivity.findViewById(R.id.native_ad);

                                    if(template != null){
                                        template.setVisibility(View.VISIBLE);
                                        template.setStyles(styles);
                                        template.setNativeAd(nativeAd);
                                    }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    Log.w("NATIVEAD", "Ad failed to load: " + adError.getMessage()
                                            + " (code " + adError.getCode() + ")");
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);

        }catch (Exception exc){
            // Exceptions thrown while building or starting the request are logged here; load
            // failures reported later go to the ad listener instead.
            Log.e("NATIVEAD", exc.getMessage());
        }
    }
}
