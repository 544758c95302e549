/*
 * Reads the chosen language code from private preferences and turns it into a Locale.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppConfig;

import languages.Language;

import java.util.Locale;

/**
 * The user's language, kept in "language_prefs" under "language". Without a saved choice it is
 * English, or the system language when AUTO_SELECT_SYSTEM_LANGUAGE is on and the app has it.
 */
public class LanguagePrefs {
    private final SharedPreferences prefs;

    public LanguagePrefs(Context context) {
        prefs = context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        String saved = prefs.getString("language", null);
        // A saved code is returned as it is, even when no Language has that code.
        if (saved != null) return saved;
        String system = AppConfig.getSystemLanguage();
        // The system language is used only when auto-select is on and Language knows its code; as
        // ENGLISH is the only constant, any other system language gives en.
        return AppConfig.AUTO_SELECT_SYSTEM_LANGUAGE && Language.fromCode(system) != null ? system : Language.ENGLISH.getCode();
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }
}
