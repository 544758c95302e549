/*
 * Wraps ProgressStore so callers get a game's current level with a default. forGame reads the
 * saved LevelProgress at that call, and GameProgress answers from the object it was given.
 */
package gameprogress;

import android.content.Context;

import model.LevelProgress;
import progress.ProgressStore;

/**
 * The level each game is at, as its setup and completion screens save it in ProgressStore.
 */
public class GameProgressStore {
    private final ProgressStore store;

    public GameProgressStore(Context context) {
        store = new ProgressStore(context);
    }

    public GameProgress forGame(String gameId) {
        return new GameProgress(store.getProgress(gameId));
    }

    public static class GameProgress {
        private final LevelProgress progress;

        GameProgress(LevelProgress progress) {
            this.progress = progress;
        }

        /** The saved level, 1 when none is saved. */
        public int currentLevel() {
            // Clamps to at least 1: no saved progress and a saved 0 both give level 1.
            return progress == null ? 1 : Math.max(1, progress.getCurrentLevel());
        }
    }
}
