package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.util.Log;

/**
 * Class to get user country
 */
public class CountryDetector {
    private static final String TAG = "CountryDetector";
    private static final String PREF_NAME = "country_prefs";
    private static final String KEY_COUNTRY_CACHE_TIME = "country_cache_timestamp";
    private static final String KEY_USER_COUNTRY = "cached_user_country";
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. The L suffix keeps the product in long
     * arithmetic, since it is past the int maximum.
     */
    private static final long CACHE_DURATION_MS = 30L * 24 * 60 * 60 * 1000; // 30 days

    private final SharedPreferences prefs;
    private final Context appContext;

    /**
     * Constructor initializing the application context and shared preferences.
     * @param context The context used to retrieve application context and preferences.
     */
    public CountryDetector(Context context) {
        // Holding the application context keeps this object from pinning an Activity.
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Public method to retrieve the country.
     * Returns the cached country if available, otherwise defaults to the locale's country.
     *
     * @return The country code as a String.
     */
    public String getCountry() {
        String country = getCachedCountry();
        if (country != null) {
            return country;
        }
        return getLocaleCountry();
    }

    /**
     * Retrieves the cached country if it is within the cache duration.
     *
     * @return The cached country if valid, otherwise null.
     */
    private String getCachedCountry() {
        // A missing timestamp reads as 0. The age is then the full epoch time, so the cache is
        // skipped.
        long cacheTime = prefs.getLong(KEY_COUNTRY_CACHE_TIME, 0);
        // A timestamp in the future gives a negative age and also passes this check.
        if (System.currentTimeMillis() - cacheTime <= CACHE_DURATION_MS) {
            String country = prefs.getString(KEY_USER_COUNTRY, null);
            // An empty cached string counts as absent and falls through to the locale.
            if (country != null && !country.isEmpty()) {
                Log.d(TAG, "Using cached country: " + country);
                return country;
            }
        }
        return null;
    }

    /**
     * Retrieves the country based on the application's current locale.
     *
     * @return The upper-case country code from that locale.
     */
    private String getLocaleCountry() {
        Configuration config = appContext.getResources().getConfiguration();
        LocaleList locales = config.getLocales();
        // Only the first locale in the app configuration's list is used. Locale.getCountry gives
        // an empty string for a language-only locale, and that empty string is returned.
        String country = locales.get(0).getCountry();
        Log.d(TAG, "Country from locale: " + country);
        return country.toUpperCase();
    }
}
