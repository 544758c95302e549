/*
 * Reads the saved ad-free flag on a shared single background thread and copies it into
 * AppConfig.premiumActive; until the job has run, the flag keeps the value it had.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brings the purchase state that billing saved into the process-wide flag the screens read.
 */
public class SyncTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;

    public SyncTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void execute() {
        executor.execute(() -> {
            SharedPreferences payment = context.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
            // A missing entry counts as not purchased.
            AppConfig.premiumActive = payment.getBoolean("isAdFree", false);
        });
    }
}
