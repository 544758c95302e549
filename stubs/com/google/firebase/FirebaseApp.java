/* Stand-in for Firebase, whose project cannot be had here (see README). */
package com.google.firebase;

import android.content.Context;

/** The default app: holds the application context of the running process. */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                instance = new FirebaseApp((Context) app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Default FirebaseApp is not initialized", e);
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
