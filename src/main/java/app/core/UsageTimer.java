/*
 * Accumulates app usage time, in whole seconds, in the usage_duration preferences. start and stop
 * nest: only the first start records the start time, and only the matching last stop saves the
 * elapsed time, so overlapping users are counted once.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class UsageTimer {

    protected long startTime = 0L;
    protected int depth = 0;
    private final Context context;
    private final boolean paused = false;

    public UsageTimer(Context context) {
        this.context = context;
    }

    /**
     * Dividing by 1000 truncates, so each saved session drops its sub-second remainder. The file
     * is cleared before the new total is written, and commit writes it synchronously.
     */
    private void saveElapsed(long millis){
        long seconds = (millis/1000);
        SharedPreferences settings = context.getSharedPreferences("usage_duration", Activity.MODE_PRIVATE);
        long old = settings.getLong("total_time_used", 0L);
        long curr = old + seconds;
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();

        editor.putLong("total_time_used" , curr);
        editor.commit();
    }

    public long getTotalTimeUsed(){
        SharedPreferences settings = context.getSharedPreferences("usage_duration", Activity.MODE_PRIVATE);
        return settings.getLong("total_time_used", 0L);
    }

    public void stop() {
        // Each stop must pair with an earlier start; saving happens only when depth returns to
        // zero.
        if (--depth == 0) {
            long millis = System.currentTimeMillis() - startTime;
            startTime = 0;

            saveElapsed(millis);
        }
    }

    public void start() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        depth++;
    }
}
