package themes;

/**
 * Theme state a screen may keep (BaseActivity.themeHelper).
 */
public class ThemeHelper {
}
