/*
 * Runs ProgressStore against a Robolectric application context. It checks that level results
 * unlock the next level and keep the best stars, separately per operation and per store name. It
 * also checks that the current selection is saved and read back per game key.
 */
package progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.GameResult;
import model.LevelProgress;

@RunWith(RobolectricTestRunner.class)
public class ProgressStoreTest {

    /**
     * Only the level, the completion flag and the stars vary; every other argument has the same
     * fixed value in all results.
     */
    private static GameResult result(int level, boolean completed, int stars) {
        return new GameResult(level, "t", completed, 50, 80.0, 1000L, 4, 5, 2, 70.0, 0L, false, 2, 0, 0, stars);
    }

    @Test
    public void passedLevelsOpenTheNextAndKeepTheBestStars() {
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "g");
        store.saveResult(result(1, true, 3), "addition");
        store.saveResult(result(1, true, 1), "addition");
        store.saveResult(result(2, true, 0), "addition");
        store.saveResult(result(1, true, 2), "division");

        // Level 1 was saved with 3 and then 1 star, and the higher count stays.
        assertEquals(3, store.getLevelInfo("addition", 1).stars);
        assertEquals(2, store.getLevelInfo("addition", 1).difficulty);
        // A result marked completed with 0 stars does not count as completed, so level 2 is not
        // done and does not open level 3.
        assertFalse(store.getLevelInfo("addition", 2).completed);
        assertEquals(2, store.getUnlockedLevel("addition", 10));
        assertTrue(store.getLevelInfo("addition", 3).locked);
        assertEquals(1, store.getUnlockedLevel("subtraction", 10));
        // Addition level 1 and division level 1 make 2; the zero-star level 2 is not counted.
        assertEquals(2, store.getSummary(10).levelsCompleted);
        // The best stars per level, summed across operations: 3 + 2 = 5.
        assertEquals(5, store.getTotalStars());
        // A store built with another name starts empty, so progress is kept apart by that name.
        assertEquals(1, new ProgressStore(RuntimeEnvironment.getApplication(), "other").getUnlockedLevel("addition", 10));

        store.resetLevel("addition", 1);
        assertEquals(1, store.getUnlockedLevel("addition", 10));
    }

    @Test
    public void currentSelectionIsKeptPerGame() {
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication());
        assertNull(store.getProgress("a"));
        LevelProgress progress = new LevelProgress();
        progress.setOperation("division");
        progress.setLevel(4);
        progress.setDifficulty(2);
        store.saveProgress("a", progress);

        LevelProgress saved = store.getProgress("a");
        assertEquals("division", saved.getCategory());
        assertEquals(4, saved.getCurrentLevel());
        assertEquals(2, saved.getDifficulty());
        assertTrue(saved.hasValidProgress());
        assertNull(store.getProgress("b"));
    }
}
