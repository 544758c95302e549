/*
 * Builds tutorial pages from ChapterRepository: one TrickItem per level of the group, holding that
 * level's title and description, with no video.
 */
package data;

import android.content.Context;

import app.model.TrickItem;
import app.ratingprompt.ChapterRepository;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial of one level group of a chapter (groups are numbered from 1, tasksPerLevel levels
 * each): one page per level, with the level's title and what it asks.
 */
public class TutorLoader {
    private final Context context;
    private final int chapterId;
    private final int groupId;

    public TutorLoader(Context context, int chapterId, int groupId) {
        this.context = context;
        this.chapterId = chapterId;
        this.groupId = groupId;
    }

    public List loadTricks() {
        return getItems();
    }

    public ArrayList getItems() {
        ChapterRepository.getChapter(chapterId, context); // reads the chapter data
        // perGroup is the number of levels each group holds, and it sets both ends of the range
        // below.
        int perGroup = ChapterRepository.getTasksPerLevel(chapterId);
        ArrayList<TrickItem> pages = new ArrayList<>();
        // With 5 tasks per level and groupId 2, the loop covers levels 6 to 10. A perGroup of 0
        // gives no pages.
        for (int level = (groupId - 1) * perGroup + 1; level <= groupId * perGroup; level++) {
            pages.add(new TrickItem(ChapterRepository.getTitle(chapterId, level, context),
                    ChapterRepository.getDescription(chapterId, level, context), R.drawable.trick_visual, null));
        }
        return pages;
    }
}
