/*
 * Feeds a sticky-header list with one row per chapter level and a header for each block of levels.
 * The block size is the chapter's tasks-per-level value, read once in the constructor. getHeaderId
 * maps a level to its block, and getHeaderView turns that block back into a range of levels.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import app.model.ChapterItem;
import app.ratingprompt.ChapterRepository;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/** The level rows of a chapter under sticky headers, one header per group of tasksPerLevel levels. */
public class ChapterAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context context;
    private final ArrayList<ChapterItem> items;
    /**
     * Levels per header group; it must be above zero, since getHeaderId divides by it.
     */
    private final int perGroup;

    public ChapterAdapter(Context context, ArrayList<ChapterItem> items, int chapterId) {
        this.context = context;
        this.items = items;
        ChapterRepository.getChapter(chapterId, context); // reads the chapter data
        this.perGroup = ChapterRepository.getTasksPerLevel(chapterId);
    }

    /**
     * Same as the other constructor, with chapterId and items taken in the other order.
     */
    public ChapterAdapter(AppCompatActivity activity, int chapterId, ArrayList<ChapterItem> items) {
        this(activity, items, chapterId);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChapterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getLevel();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.chapter_level_item, parent, false);
        ChapterItem item = items.get(position);
        ((TextView) row.findViewById(R.id.levelNumber)).setText(String.valueOf(item.getLevel()));
        ((TextView) row.findViewById(R.id.levelTitle)).setText(item.getTitle());
        // Cleared outranks open: a passed level shows the cleared state even when unlocked, and
        // only a level that is neither passed nor unlocked shows as locked.
        int state = item.isPassed() ? R.string.level_state_cleared
                : item.isUnlocked() ? R.string.level_state_open : R.string.level_state_locked;
        ((TextView) row.findViewById(R.id.levelState)).setText(state);
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.chapter_level_header, parent, false));
        // Rebuilds the group's first level from its id; with 5 per group, level 7 has header id 1,
        // so first is 6 and the header covers levels 6 to 10.
        int first = (int) getHeaderId(position) * perGroup + 1;
        header.setText(context.getString(R.string.level_group_header, first, first + perGroup - 1));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Levels are one-based, hence the minus one: with 5 per group, levels 1 to 5 give 0 and
        // level 6 gives 1.
        return (items.get(position).getLevel() - 1) / perGroup;
    }
}
