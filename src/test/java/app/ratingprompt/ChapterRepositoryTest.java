/*
 * Tests ChapterRepository and ChapterListBuilder together. It checks eight chapters whose ids,
 * names, cards and ten levels agree with each other. It then checks how passing levels feeds the
 * chapter and overall summaries, level unlocking, the rating prompt gate, card progress text and
 * the level range string. Progress is written through setLevelPassed, and each Robolectric test
 * gets a fresh application, so the second test sees only the levels it passes itself.
 */
package app.ratingprompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obremex.mathstricks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.chapters.ChapterListBuilder;
import app.chapters.ChapterProgress;
import app.model.ChapterItem;

@RunWith(RobolectricTestRunner.class)
public class ChapterRepositoryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void everyChapterHasItsNameAndTitledLevels() {
        int[] ids = ChapterRepository.getChapterIds();
        // The chapter cards come back in the same order as the ids, so the card at index i belongs
        // to chapter ids[i].
        ArrayList<ChapterProgress> cards = ChapterListBuilder.build(ctx);
        assertEquals(8, ids.length);
        for (int i = 0; i < ids.length; i++) {
            String name = ctx.getString(ids[i]);
            assertEquals(name, ChapterRepository.getChapterName(ids[i], ctx));
            assertEquals(name, cards.get(i).getTitle());
            // Looking up an id by name inverts getChapterName.
            assertEquals(ids[i], ChapterRepository.getChapterInfoId(name, ctx));
            ArrayList<ChapterItem> levels = ChapterListBuilder.build(ctx, ids[i]);
            assertEquals(10, levels.size());
            for (ChapterItem item : levels) {
                assertFalse(item.getTitle().isEmpty());
                assertFalse(ChapterRepository.getDescription(ids[i], item.getLevel(), ctx).isEmpty());
            }
        }
        assertEquals("addition", ChapterRepository.getChapter(R.string.chapter_addition, ctx).getKey());
        assertEquals("Two digits plus one", ChapterRepository.getTitle(R.string.chapter_addition, 2, ctx));
        assertEquals("Squares, level 3", ChapterRepository.getLevelTitle(R.string.chapter_squares, 3, ctx));
    }

    @Test
    public void clearedLevelShowsInSummaryAndUnlocksTheNext() throws Exception {
        int chapter = R.string.chapter_division;
        // Index 1 is level 2, which stays locked until level 1 is passed.
        assertFalse(ChapterListBuilder.build(ctx, chapter).get(1).isUnlocked());
        assertFalse(ChapterRepository.isRatingPromptShown(chapter, 1, ChapterRepository.getLastWorkoutScore(chapter, ctx), ctx));

        ChapterRepository.setLevelPassed(chapter, 1, ctx);
        ChapterRepository.setLevelPassed(chapter, 3, ctx);

        // Two of ten division levels gives 20 percent. Across all chapters the total is 8 x 10 =
        // 80 levels with 2 completed, while addition has none.
        assertEquals(20, ChapterRepository.getChapterSummary(chapter, ctx).getPercent());
        assertEquals(2, ChapterRepository.getSummary(null, ctx).getCompleted());
        assertEquals(80, ChapterRepository.getSummary(null, ctx).getTotal());
        assertEquals(0, ChapterRepository.getSummary(R.string.chapter_addition, ctx).getCompleted());
        ArrayList<ChapterItem> levels = ChapterListBuilder.build(ctx, chapter);
        assertTrue(levels.get(1).isUnlocked());
        // Level 2 is not cleared, so level 4 stays locked although level 3 is cleared.
        assertFalse(levels.get(3).isUnlocked());
        // After passing, the gate is true for level 1 and false for level 3.
        assertTrue(ChapterRepository.isRatingPromptShown(chapter, 1, ChapterRepository.getLastWorkoutScore(chapter, ctx), ctx));
        assertFalse(ChapterRepository.isRatingPromptShown(chapter, 3, ChapterRepository.getLastWorkoutScore(chapter, ctx), ctx));
        // The card at index 3 is division's, and it reports its two cleared levels.
        assertEquals("2 of 10 levels cleared", ChapterListBuilder.build(ctx).get(3).getProgressDetails(ctx));
        assertEquals("0, 1", ChapterRepository.getLevelRange(chapter, 0, ctx));
    }
}
