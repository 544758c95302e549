/*
 * Walks the home screen's Tricks tab and the trick screens it opens, checking the extras handed
 * over and the pages shown. row forces a layout pass so the list has view holders to click. page
 * finds a pager page by its left edge, because the pager's child order does not follow page
 * position. tapTrick selects the tab, expands one category, checks the title of the chosen trick
 * and taps it, then returns the started intent. The later tests build LearnTricksActivity from
 * that intent.
 */
package com.obremex.mathstricks;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TricksTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A 5000 px tall pass lays out enough rows that every position used here has a holder;
        // without a layout pass findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View currentPage(ViewPager pager) {
        return page(pager, pager.getCurrentItem());
    }

    /** The page at a position (the pager's children are all its live pages, side by side). */
    private static View page(ViewPager pager, int position) {
        // Pages sit side by side, each as wide as the pager inside its padding, so page p starts
        // at paddingLeft + p × width. With a 1080 px pager and no padding, page 2 starts at 2160.
        int width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getPaddingLeft() + position * width) return page;
        }
        // Only the pages the pager keeps alive are children, so asking for any other position
        // throws.
        throw new AssertionError("no page in view");
    }

    /** Home screen, Tricks tab: the categories, one expanded to its tricks, a trick opening its pages. */
    private Intent tapTrick(int group, int child, String title) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab is found by its title, not by its index.
            if ("Tricks".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle();
        RecyclerView list = home.findViewById(R.id.tricks_recycler_view);
        // Seven rows while every category is collapsed.
        assertEquals(7, list.getAdapter().getItemCount());
        // Expanding a category inserts its tricks right after it, so trick c of category g sits at
        // position g + 1 + c. For example, (2, 4) lands on row 7. This holds because the earlier
        // categories are still collapsed.
        row(list, group).itemView.performClick();
        assertEquals(((TextView) row(list, group + 1 + child).itemView).getText().toString(), title);
        row(list, group + 1 + child).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tricksTabListsCategoriesExpandsAndOpensATrick() {
        Intent opened = tapTrick(0, 0, "Digit separation");
        assertEquals(LearnTricksActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.raw.speech_addition_digit_separation, opened.getIntExtra("contentResId", 0));
        assertEquals(R.string.trick_index_non_carrying_additions, opened.getIntExtra("chapterId", 0));
    }

    @Test
    public void trickPagesWalkWithNextAndFinishCloses() {
        // The trick screen is built from the intent tapTrick recorded.
        LearnTricksActivity trick = Robolectric.buildActivity(LearnTricksActivity.class, tapTrick(2, 4, "Binary numbers")).setup().get();
        ViewPager pager = trick.findViewById(R.id.tricksPager);
        assertEquals("Binary numbers", text(currentPage(pager), R.id.tricksTitle));
        TextView next = trick.findViewById(R.id.nextButton);
        assertEquals("Next", next.getText().toString());

        // Next moves to page 1, which is the last page here, so the button turns into Finish.
        next.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(text(currentPage(pager), R.id.tricksTextContainer).contains("13 = 1101 in binary"));
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        // Finish closes the trick screen.
        assertTrue(trick.isFinishing());
    }

    @Test
    public void pageWithAVideoOpensThePlayer() {
        LearnTricksActivity trick = Robolectric.buildActivity(LearnTricksActivity.class, tapTrick(5, 3, "Squares ending in 5")).setup().get();
        ViewPager pager = trick.findViewById(R.id.tricksPager);
        View page = currentPage(pager);
        View video = page.findViewById(R.id.videoLayout);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The next page, built beside it, has no video of its own.
        assertEquals(View.INVISIBLE, page(pager, 1).findViewById(R.id.videoLayout).getVisibility());
        // Tapping the video area starts the player with the trick's video id.
        video.performClick();

        Intent play = shadowOf(trick).getNextStartedActivity();
        assertEquals("mtw-squares-ending-in-5", play.getStringExtra("videoId"));
        MTWYoutubeActivity player = Robolectric.buildActivity(MTWYoutubeActivity.class, play).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.youtubePlayerView).getVisibility());
        // The player shows its view and stays open after setup.
        assertFalse(player.isFinishing());
    }

    @Test
    public void pageWithoutAVideoHidesTheLink() {
        LearnTricksActivity trick = Robolectric.buildActivity(LearnTricksActivity.class, tapTrick(0, 0, "Digit separation")).setup().get();
        View page = currentPage((ViewPager) trick.findViewById(R.id.tricksPager));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.videoLayout).getVisibility());
    }

    @Test
    public void tutorModeShowsTheLevelGroupsLevels() {
        // Tutor mode is started directly with headerPos 2; its pager then holds the five levels of
        // that group.
        Intent tutor = new Intent(RuntimeEnvironment.getApplication(), LearnTricksActivity.class)
                .putExtra("chapterId", R.string.chapter_addition).putExtra("headerPos", 2).putExtra("tutorMode", true);
        LearnTricksActivity trick = Robolectric.buildActivity(LearnTricksActivity.class, tutor).setup().get();
        ViewPager pager = trick.findViewById(R.id.tricksPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Three-digit sums", text(currentPage(pager), R.id.tricksTitle));
    }

    @Test
    public void homeMenuOpensTheStackedTrickCards() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The trick cards are opened from the home menu, and their screen is built from the
        // recorded intent.
        shadowOf(home).clickMenuItem(R.id.action_trick_cards);
        Intent cards = shadowOf(home).getNextStartedActivity();
        WizardStackTricksActivity stack = Robolectric.buildActivity(WizardStackTricksActivity.class, cards).setup().get();
        ViewPager pager = stack.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Split the numbers", text(currentPage(pager), R.id.cardTitle));

        // Moving without smooth scroll, then idling, lets the pages settle in their new places
        // before their scales are read.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals("Round and adjust", text(currentPage(pager), R.id.cardTitle));
        // The cards to come lie stacked under it, each smaller than the one above.
        assertEquals(1f, currentPage(pager).getScaleX(), 0f);
        assertTrue(page(pager, 2).getScaleX() < 1f);
        assertTrue(page(pager, 3).getScaleX() < page(pager, 2).getScaleX());
    }
}
