/* Stand-in for Firebase, whose project cannot be had here (see README). */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each event and user property to Logcat instead of sending it. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /**
     * The context argument is ignored in this stub.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", "user property " + name + "=" + value);
    }
}
