/*
 * Turns ChapterRepository data into list models. One overload makes a ChapterProgress for each
 * chapter ID, in repository order. The other makes a ChapterItem for each level of one chapter,
 * with its title and its passed and unlocked state.
 */
package app.chapters;

import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;

import app.model.ChapterItem;
import app.ratingprompt.ChapterRepository;

/**
 * Builds the chapter cards of the Workout tab and the level rows of one chapter.
 */
public class ChapterListBuilder {

    public static ArrayList<ChapterProgress> build(Context ctx) {
        ArrayList<ChapterProgress> items = new ArrayList<>();
        for (int chapterId : ChapterRepository.getChapterIds()) {
            ChapterRepository.Chapter chapter = ChapterRepository.getChapter(chapterId, ctx);
            items.add(new ChapterProgress(chapterId, chapter.getName(), chapter.getSubtitle()));
        }
        return items;
    }

    /** One row per level, level 1 first, so row n is level n + 1. */
    public static ArrayList<ChapterItem> build(Context ctx, int chapterId) {
        int levels;
        try {
            // The chapter summary's total is used as the level count, so a total of 12 gives rows
            // for levels 1 to 12.
            levels = ChapterRepository.getChapterSummary(chapterId, ctx).getTotal();
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, so the screen fails at once instead
            // of showing a partial list.
            throw new IllegalStateException(e);
        }
        ArrayList<ChapterItem> items = new ArrayList<>();
        for (int level = 1; level <= levels; level++) {
            // Passed and unlocked are read at build time, so the rows go stale when progress
            // changes until the list is built again.
            items.add(new ChapterItem(level, ChapterRepository.getTitle(chapterId, level, ctx),
                    ChapterRepository.isLevelPassed(chapterId, level),
                    ChapterRepository.isLevelUnlocked(chapterId, level)));
        }
        return items;
    }
}
