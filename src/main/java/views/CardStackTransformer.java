/*
 * ViewPager calls transformPage for each page with its offset from the current one: 0 for the
 * current page, negative to the left and positive to the right.
 */
package views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Lays the pages of a pager out as a stack of cards: the current card on top, the ones to come
 * under it, each a little smaller and lower, and a card moving left slides off and fades.
 */
public class CardStackTransformer implements ViewPager.PageTransformer {
    private static final float STEP = 0.05f;

    public CardStackTransformer(ViewPager pager, PagerAdapter adapter) {
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < 0) {
            page.setTranslationX(0);
            page.setTranslationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(Math.max(0, 1 + position));
        } else {
            float scale = 1 - STEP * position;
            // Shifting left by the full width per position cancels the pager's own placement, so
            // later pages sit under the current card; e.g. at position 2 the card is scaled to 0.9
            // and lowered by a tenth of its height.
            page.setTranslationX(-page.getWidth() * position);
            page.setTranslationY(page.getHeight() * STEP * position);
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Only pages with a position below 3 are drawn; pages further along are hidden.
            page.setAlpha(position < 3 ? 1 : 0);
        }
        // Larger positions get lower Z, which keeps the current card drawn in front.
        page.setTranslationZ(-position);
    }
}
