/*
 * Lists the app languages with their codes; fromCode maps a code back and gives null for a code no
 * constant has, including null.
 */
package languages;

/**
 * The languages the app's texts are written in.
 */
public enum Language {
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static Language fromCode(String code) {
        for (Language language : values()) {
            if (language.code.equals(code)) return language;
        }
        return null;
    }
}
