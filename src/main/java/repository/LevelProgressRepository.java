/*
 * Thin layer over one ProgressStore made from the given context; every call goes straight to that
 * store, keyed by game id.
 */
package repository;

import android.content.Context;

import model.LevelProgress;
import progress.ProgressStore;

/**
 * The current selection (category, level, difficulty) saved per game id, kept in ProgressStore.
 */
public class LevelProgressRepository {
    private final ProgressStore store;

    public LevelProgressRepository(Context context) {
        store = new ProgressStore(context);
    }

    /** Null when nothing was saved for the game. */
    public LevelProgress loadFor(String gameId) {
        return store.getProgress(gameId);
    }

    /**
     * saveFor and putProgress make the same store call, so a record saved by either is read back
     * by both loadFor and getProgress.
     */
    public void saveFor(String gameId, LevelProgress progress) {
        store.saveProgress(gameId, progress);
    }

    /** Never null: an empty record when nothing was saved. */
    public LevelProgress getProgress(String gameId) {
        LevelProgress progress = store.getProgress(gameId);
        return progress != null ? progress : new LevelProgress();
    }

    public void putProgress(String gameId, LevelProgress progress) {
        store.saveProgress(gameId, progress);
    }
}
