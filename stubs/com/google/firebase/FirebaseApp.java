/* Stand-in for Firebase, whose project cannot be had here (see README). */
package com.google.firebase;

import android.content.Context;

/** The default app: the application context of the running process. */
public class FirebaseApp {
    private static final FirebaseApp instance = new FirebaseApp();

    /**
     * This stub always returns an instance, with no need for the default app to be initialized
     * first.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        try {
            // The context comes from the running process by reflection, not from the one given
            // when the app is initialized.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized", e);
        }
    }
}
