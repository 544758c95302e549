/*
 * Turns one string resource into numbered ChapterItem rows, one per topic separated by "|".
 */
package content;

import android.content.Context;

import java.util.ArrayList;

import app.model.ChapterItem;

/**
 * The topics of one trainer group. The string resource lists them separated by "|"; they are
 * numbered on from the group's first level (group 1 starts at 1, group 2 right after it).
 */
public class TopicListBuilder {
    private final Context context;
    private final int resId;
    private final int headerPos;

    public TopicListBuilder(Context context, int resId, int headerPos) {
        this.context = context;
        this.resId = resId;
        this.headerPos = headerPos;
    }

    public ArrayList<ChapterItem> generate() {
        String[] topics = context.getString(resId).split("\\|");
        ArrayList<ChapterItem> items = new ArrayList<>();
        for (int i = 0; i < topics.length; i++) {
            // The offset uses this group's own topic count: with 5 topics and headerPos 2, the
            // items are numbered 6 to 10. split drops trailing empty segments, so "a|b|" gives two
            // items, while an empty resource gives one item with an empty title.
            items.add(new ChapterItem((headerPos - 1) * topics.length + i + 1, topics[i], false, true));
        }
        return items;
    }
}
