/*
 * Inflates one trick card view per item for a ViewPager and fills its title and text views from
 * the item's string resources. Items are appended through addItem, which refreshes the pager on
 * every add. Views are added to and removed from the container when the pager asks, and each card
 * view also serves as its own page key.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.model.TrickItem;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The trick cards: one card per item, showing its title and text resources.
 */
public class TricksPagerAdapter extends PagerAdapter {
    private final List<TrickItem> items = new ArrayList<>();

    public void addItem(TrickItem item) {
        items.add(item);
        // Tells the pager that the count changed so it lays its pages out again; adding many items
        // triggers one refresh per item.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the card view itself as the page's key
        // object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false because the card is added by hand below, and a PagerAdapter has to
        // put the view into the container itself before returning it.
        View card = LayoutInflater.from(container.getContext()).inflate(R.layout.view_trick_card, container, false);
        ((TextView) card.findViewById(R.id.cardTitle)).setText(items.get(position).getTitleResId());
        ((TextView) card.findViewById(R.id.cardText)).setText(items.get(position).getDescResId());
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
