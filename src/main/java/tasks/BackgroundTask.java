/*
 * Each execute queues one job on a single background thread shared by all instances, so the jobs
 * run one after another. The job records the tag and the current time, and moves the old tag to
 * previous_version_tag, only when the stored tag differs from the current one.
 */
package tasks;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Version check off the main thread: records the app's version tag and when it was first seen, so
 * an update can be told from a fresh install.
 */
public class BackgroundTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final String versionTag;

    public BackgroundTask(Context context, String versionTag) {
        this.context = context.getApplicationContext();
        this.versionTag = versionTag;
    }

    public void execute() {
        executor.execute(() -> {
            SharedPreferences prefs = context.getSharedPreferences("app_version", Context.MODE_PRIVATE);
            // On a fresh install nothing is stored, so the tag is recorded and
            // previous_version_tag is set to an empty string.
            if (!versionTag.equals(prefs.getString("version_tag", null))) {
                prefs.edit()
                        .putString("previous_version_tag", prefs.getString("version_tag", ""))
                        .putString("version_tag", versionTag)
                        .putLong("version_first_seen", System.currentTimeMillis())
                        .apply();
            }
        });
    }
}
