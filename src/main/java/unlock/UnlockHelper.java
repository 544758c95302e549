/*
 * Builds a ProgressStore bound to one game id and asks it about each category and level; the
 * answer comes from ProgressStore.isLevelUnlocked.
 */
package unlock;

import android.content.Context;

import progress.ProgressStore;

/**
 * Whether a level of a category is open for a game: level 1 always, each other level once the one
 * before it is passed.
 */
public class UnlockHelper {
    private final ProgressStore store;

    public UnlockHelper(Context context, String gameId) {
        store = new ProgressStore(context, gameId);
    }

    public boolean isUnlocked(String category, int level) {
        return store.isLevelUnlocked(category, level);
    }
}
