/*
 * Lists favourite levels under sticky headers, grouped by chapter. Each row gets its chapter id
 * from the favourite's chapter title through ChapterRepository. It then uses that id and the level
 * to fetch the row's title and subtitle, and passes both to OnWorkoutClickListener when the start
 * button is tapped. Headers pass the same id as a string resource for the chapter name.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obremex.mathstricks.R;

import java.util.List;

import app.ratingprompt.ChapterRepository;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import viewmodel.FavoritesViewModel;

/** The favourite levels under their chapter's header; each row's start button opens its level. */
public class FavoritesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Receives the chapter id and level of the row whose start button was tapped.
     */
    public interface OnWorkoutClickListener {
        void onWorkoutClick(int chapterInfoId, int level);
    }

    /** Kept as each row's tag. */
    public static class ViewHolder {
        /**
         * Set again on every bind, so it always holds the favourite that the recycled row shows
         * now.
         */
        public FavoritesViewModel.Favorite item;
        TextView title;
        TextView subtitle;
        View start;
    }

    private final Context context;
    private final List<FavoritesViewModel.Favorite> favorites;
    private final OnWorkoutClickListener listener;

    public FavoritesAdapter(Context context, List<FavoritesViewModel.Favorite> favorites, OnWorkoutClickListener listener) {
        this.context = context;
        this.favorites = favorites;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public FavoritesViewModel.Favorite getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.favoriteTitle);
            holder.subtitle = convertView.findViewById(R.id.favoriteSubtitle);
            holder.start = convertView.findViewById(R.id.favoriteStart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = favorites.get(position);
        int chapterId = (int) getHeaderId(position);
        int level = holder.item.getLevel();
        holder.title.setText(ChapterRepository.getLevelTitle(chapterId, level, context));
        holder.subtitle.setText(ChapterRepository.getTitle(chapterId, level, context));
        // The listener is replaced on each bind; otherwise a recycled row would start the level it
        // showed before.
        holder.start.setOnClickListener(v -> listener.onWorkoutClick(chapterId, level));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.chapter_level_header, parent, false));
        // setText(int) looks the id up as a string resource, and an id that names none throws
        // Resources.NotFoundException.
        header.setText((int) getHeaderId(position));
        return header;
    }

    /** The chapter id, which is also the string id of the chapter's name. */
    @Override
    public long getHeaderId(int position) {
        // Looked up on every call, for each row and each header, rather than cached.
        return ChapterRepository.getChapterInfoId(favorites.get(position).getChapterTitle(), context);
    }
}
