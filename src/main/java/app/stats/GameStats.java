/*
 * Turns a game's saved progress into an attempts summary: levels completed become correct
 * attempts, and levels played become total attempts.
 */
package app.stats;

import android.content.Context;

import progress.ProgressStore;

/** A game's record as its saved results give it: levels passed of levels played. */
public class GameStats {
    private final ProgressStore store;

    public GameStats(Context context, String gameKey) {
        // Each instance reads the saved progress of one game key.
        store = new ProgressStore(context, gameKey);
    }

    public static class Summary {
        public int correctAttempts;
        public int totalAttempts;
    }

    /** Counts levels 1 to maxLevel. */
    public Summary getSummary(int maxLevel) {
        ProgressStore.ProgressSummary saved = store.getSummary(maxLevel);
        Summary summary = new Summary();
        // A level counts as one attempt here, so the values are level counts, not answer counts.
        summary.correctAttempts = saved.levelsCompleted;
        summary.totalAttempts = saved.played;
        return summary;
    }
}
