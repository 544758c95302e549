package app.ratingprompt;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a locale to a context's resources and returns a context configured with it. A locale
 * without a country keeps the country the context had.
 */
public class LocaleUtil {

    public static Context setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        if (locale.getCountry().isEmpty()) {
            locale = new Locale(locale.getLanguage(), config.getLocales().get(0).getCountry());
        }
        Locale.setDefault(locale);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
