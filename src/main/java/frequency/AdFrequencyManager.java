/*
 * Gates interstitials through one process-wide instance. Games report finished levels, canShow
 * combines those counts with the time of the last ad, and recordShown resets the level count and
 * stores the time. Only last_shown is saved, so the interval survives restarts, while the
 * per-session and per-level counters start from zero in each process. attach should run before
 * canShow; without it, the last show reads as 0 and the interval check passes.
 */
package frequency;

import android.content.Context;
import android.content.SharedPreferences;

import placement.AdPlacement;

/**
 * Decides whether an interstitial may show: at most one every MIN_INTERVAL_MS, at most
 * MAX_PER_SESSION a session, and only after LEVELS_BETWEEN_ADS finished levels since the last one.
 */
public class AdFrequencyManager {
    private static final long MIN_INTERVAL_MS = 3 * 60 * 1000;
    private static final int MAX_PER_SESSION = 4;
    private static final int LEVELS_BETWEEN_ADS = 2;

    private static AdFrequencyManager instance;

    private SharedPreferences prefs;
    private int shownThisSession;
    private int levelsStarted;
    private int levelsSinceAd;
    private long sessionMillis;

    public static synchronized AdFrequencyManager getInstance() {
        if (instance == null) instance = new AdFrequencyManager();
        return instance;
    }

    public void attach(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ad_frequency", Context.MODE_PRIVATE);
    }

    public boolean canShow(AdPlacement placement) {
        long lastShown = prefs == null ? 0 : prefs.getLong("last_shown", 0);
        boolean restart = placement.getType().equals("game_restart");
        // An ad shown 2 minutes ago blocks every placement. A game_restart placement skips only
        // the level rule, not the per-session cap or the interval.
        return shownThisSession < MAX_PER_SESSION
                && System.currentTimeMillis() - lastShown >= MIN_INTERVAL_MS
                && (restart || levelsSinceAd >= LEVELS_BETWEEN_ADS);
    }

    public void recordShown(AdPlacement placement) {
        shownThisSession++;
        // Resetting levelsSinceAd means the next non-restart ad needs two more finished levels.
        levelsSinceAd = 0;
        if (prefs != null) prefs.edit().putLong("last_shown", System.currentTimeMillis()).apply();
    }

    public void recordLevelStarted(String gameId, int level) {
        // levelsStarted and sessionMillis only feed getStats.
        levelsStarted++;
    }

    /** One finished level of a game; the games report it under these names. */
    public void recordLevelCompleted(String gameId, int level) {
        levelsSinceAd++;
    }

    public void recordCompletion(String gameId, int level) {
        recordLevelCompleted(gameId, level);
    }

    public void recordPlay(String gameId, int level) {
        recordLevelCompleted(gameId, level);
    }

    public void recordLevel(String gameId, int level) {
        recordLevelCompleted(gameId, level);
    }

    public void recordSessionTime(long millis) {
        sessionMillis += millis;
    }

    public String getStats() {
        return "shown=" + shownThisSession + ", started=" + levelsStarted
                + ", sinceAd=" + levelsSinceAd + ", sessionMs=" + sessionMillis;
    }
}
