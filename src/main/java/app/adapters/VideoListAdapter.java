/*
 * Binds a list of videos to RecyclerView cards. Each card gets a category tint and name, a title
 * picked by the current language code, a favorite checkbox and a share button. The video list and
 * the favorite ID set are kept by reference from the constructor, so the caller changes them and
 * then notifies the adapter. Taps on the card, the checkbox and the share button all go to one
 * optional listener, which does the actual work.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.helper.ShortsCategories;
import com.obremex.mathstricks.youtube.model.VideoData;

import java.util.List;
import java.util.Set;

/** Video cards: thumbnail, title in the chosen language, category, a favorite toggle and share. */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /**
     * Receives the card events; while no listener is set, every tap is silently dropped.
     */
    public interface VideoItemListener {
        void onVideoClick(VideoData video);

        void onFavoriteChanged(VideoData video, boolean isFavorite);

        void onVideoShare(VideoData video);
    }

    private final Context context;
    private final List<VideoData> videos;
    /**
     * Checked by video ID each time a card is bound. onFavoriteChanged does not update this set,
     * so the caller has to keep it in step, or recycled cards show the old state.
     */
    private final Set<String> favoriteIds;
    private String languageCode;
    private VideoItemListener listener;

    public VideoListAdapter(Context context, List<VideoData> videos, Set<String> favoriteIds, String languageCode) {
        this.context = context;
        this.videos = videos;
        this.favoriteIds = favoriteIds;
        this.languageCode = languageCode;
    }

    public void setItemListener(VideoItemListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only cards bound after the call; titles already on screen keep their old language
     * until the caller notifies the adapter.
     */
    public void setLanguage(String languageCode) {
        this.languageCode = languageCode;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoData video = videos.get(position);
        // The thumbnail view is tinted with the category's color; no image is loaded from the
        // video here.
        holder.thumbnail.setImageTintList(ShortsCategories.getCategoryColor(context, video.getCategory()));
        holder.title.setText(video.getLocalizedTitle(languageCode));
        holder.category.setText(ShortsCategories.getCategoryName(context, video.getCategory()));
        // Clears the old listener first; otherwise setChecked on a recycled holder would fire the
        // previous card's listener and report a change for the wrong video.
        holder.favorite.setOnCheckedChangeListener(null);
        holder.favorite.setChecked(favoriteIds.contains(video.getVideoId()));
        // Captures this position's video, so a later toggle reports the video the card is showing
        // now.
        holder.favorite.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) listener.onFavoriteChanged(video, checked);
        });
        holder.share.setOnClickListener(v -> {
            if (listener != null) listener.onVideoShare(video);
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onVideoClick(video);
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Finds the card's child views once per inflated view, so binding does no lookups.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView category;
        final CheckBox favorite;
        final ImageButton share;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.videoThumbnail);
            title = view.findViewById(R.id.videoTitle);
            category = view.findViewById(R.id.videoCategory);
            favorite = view.findViewById(R.id.videoFavorite);
            share = view.findViewById(R.id.videoShare);
        }
    }
}
