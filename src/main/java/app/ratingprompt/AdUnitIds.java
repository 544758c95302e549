package app.ratingprompt;

import android.content.Context;

/** The ad unit of each place an ad shows. */
public class AdUnitIds {
    public enum AdUnitType { PRACTICE_FOOTER }

    public static String getAdUnitId(Context context, AdUnitType type) {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/" + type.name().toLowerCase();
    }
}
