/*
 * Asks the package manager for this activity's manifest entry; a theme resource of 0 there means
 * none was set.
 */
package util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.obremex.mathstricks.R;

/**
 * The theme a screen runs with: the one its manifest entry names, else the app theme.
 */
public class ThemeResolver {

    public static int resolve(Activity activity) {
        try {
            int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            if (theme != 0) return theme;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Also reached when the entry cannot be found, since that exception is caught above.
        return R.style.AppTheme;
    }
}
