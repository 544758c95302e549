/*
 * Maps each ad place to a string resource holding its unit id, which is resolved through a Context
 * at call time.
 */
package app.ratingprompt;

import android.content.Context;

import com.obremex.mathstricks.R;

/**
 * The ad unit id of each ad place.
 */
public class AdUnitIds {

    public enum AdUnitType {
        NATIVE_ADVANCED_TRICKS(R.string.ad_id_native_tricks),
        TRICKS_BANNER(R.string.ad_id_tricks_banner),
        PRACTICE_FOOTER(R.string.ad_id_practice_footer);

        private final int resId;

        AdUnitType(int resId) {
            this.resId = resId;
        }
    }

    public static String getAdUnitId(Context context, AdUnitType type) {
        // A Context is needed because the enum keeps only the resource id, not the text.
        return context.getString(type.resId);
    }
}
