package base;

import com.google.android.play.core.splitcompat.SplitCompatApplication;

/**
 * The application base: SplitCompat makes language splits installed on demand usable without a
 * restart.
 */
public class BaseApplication extends SplitCompatApplication {
}
