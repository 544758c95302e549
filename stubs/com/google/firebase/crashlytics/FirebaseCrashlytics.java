/* Stand-in for Firebase, whose project cannot be had here (see README). */
package com.google.firebase.crashlytics;

import android.util.Log;

/** Logs what it is given to Logcat instead of sending it. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    /**
     * This stub works even when no default app has been initialized.
     */
    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal", throwable);
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
