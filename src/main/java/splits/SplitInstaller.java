/*
 * Passes the given activity to SplitCompat.installActivity, so resources of splits installed while
 * the app runs can be used in that screen.
 */
package splits;

import android.app.Activity;

import com.google.android.play.core.splitcompat.SplitCompat;

/**
 * Makes language splits downloaded on demand available to a screen.
 */
public class SplitInstaller {

    public static void install(Activity activity) {
        SplitCompat.installActivity(activity);
    }
}
