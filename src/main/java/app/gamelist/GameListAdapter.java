/*
 * Binds GameItems to game cards in a RecyclerView and sends Play and Custom taps, with the tapped
 * item, to one GameActionListener. The Play button follows the item's enabled flag, and the Custom
 * button appears only for game types that have a custom game. setItems swaps the whole list and
 * redraws every card.
 */
package app.gamelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;

import java.util.List;

import app.gameitem.GameItem;
import app.gametype.GameAction;
import app.listener.GameActionListener;

/** The Games tab's cards: icon, title, description, progress line, Play and, where the game has one, Custom. */
public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.Holder> {
    private final Context context;
    private final GameActionListener listener;
    private List<GameItem> items;

    public GameListAdapter(Context context, List<GameItem> items, GameActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<GameItem> items) {
        // Replaces the list reference rather than its contents, and refreshes every card, since
        // nothing here says which cards changed.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_game_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GameItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.iconText.setText(item.getIconText());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        holder.subtitle.setText(item.getSubtitle());
        holder.play.setEnabled(item.isEnabled());
        // The listener is called with no null check, so the adapter must be built with a non-null
        // one.
        holder.play.setOnClickListener(v -> listener.onGameAction(item, GameAction.PLAY));
        holder.custom.setVisibility(item.getType().hasCustomGame() ? View.VISIBLE : View.GONE);
        // Set even when the button is hidden; a button set to GONE receives no taps.
        holder.custom.setOnClickListener(v -> listener.onGameAction(item, GameAction.CUSTOM));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds each child view once, when the card is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView iconText, title, description, subtitle;
        final Button play, custom;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.gameIcon);
            iconText = view.findViewById(R.id.gameIconText);
            title = view.findViewById(R.id.gameTitle);
            description = view.findViewById(R.id.gameDescription);
            subtitle = view.findViewById(R.id.gameSubtitle);
            play = view.findViewById(R.id.gamePlayButton);
            custom = view.findViewById(R.id.gameCustomButton);
        }
    }
}
