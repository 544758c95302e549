/*
 * Robolectric tests of the Videos tab. They cover list content and caching, opening a video in the
 * YouTube app by its id, a saved language choosing the titles, category chips filtering the list,
 * and the message for an empty search. Text contrast is checked throughout against the 4.5 ratio.
 * Overriding the AsyncTask executor controls when the background load runs: a direct executor
 * finishes it during setup, while an executor that drops tasks leaves only the cached list on
 * screen.
 */
package app.fragments;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.helper.VideoLocalStore;
import com.obremex.mathstricks.youtube.model.VideoData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {
    private MainActivity home;
    private RecyclerView list;

    /** Home screen, Videos tab selected, its list loaded. */
    @Before
    public void openVideosTab() {
        // Runs before each test, so every test starts from a fully loaded tab unless it overrides
        // the executor again and reopens.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
    }

    private void open() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Fails early if the Videos tab is no longer at index 2.
        assertEquals("Videos", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        list = home.findViewById(R.id.videoList);
    }

    /** Text at least 4.5 times as bright as its background or the reverse (WCAG AA). */
    private static void assertReadable(int text, int background) {
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    /**
     * Resolves the theme's colorBackground, and value.data holds it as an ARGB int.
     */
    private int background() {
        TypedValue value = new TypedValue();
        home.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
        return value.data;
    }

    /**
     * Forces a 1080 by 5000 measure and layout so the RecyclerView binds rows. Without a layout
     * pass, findViewHolderForAdapterPosition returns null.
     */
    private String title(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videoTitle)).getText().toString();
    }

    @Test
    public void listsTheVideosCachesThemAndOpensOneByItsId() {
        // The loaded list has twelve videos, and the local store caches the same twelve.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Addition: digit separation", title(0));
        assertReadable(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoTitle)).getCurrentTextColor(), background());
        assertEquals(12, new VideoLocalStore(home).loadCachedVideos().size());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The video opens through the vnd.youtube scheme followed by its videoId.
        assertEquals("vnd.youtube:mtw-addition-digit-separation", opened.getDataString());
    }

    @Test
    public void aSavedLanguageTitlesTheListFromTheStart() throws Exception {
        // Tasks are dropped, so no fetch completes and the list can come only from the cache saved
        // below.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the cached list, before a fetch returns
        new VideoLocalStore(home).saveVideos(VideoData.fromJson(
                "[{\"videoId\": \"v1\", \"category\": \"addition\", \"titles\": {\"en\": \"Carrying\", \"hi\": \"हासिल\"}}]"));
        home.getSharedPreferences("youtube_shorts_prefs", android.content.Context.MODE_PRIVATE).edit().putString("selected_language", "hi").apply();
        // Reopening builds a new activity that reads the saved "hi" language and the cached single
        // video, so the first title is the Hindi one.
        open();
        assertEquals("हासिल", title(0));
    }

    @Test
    public void aCategoryNarrowsTheList() {
        ChipGroup chips = home.findViewById(R.id.categoryChipGroup);
        // Seven chips, and each chip's text must be readable against its own default background
        // color.
        assertEquals(7, chips.getChildCount());
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            assertReadable(chip.getCurrentTextColor(), chip.getChipBackgroundColor().getDefaultColor());
        }
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Clicking the chip labelled Squaring narrows the list to two videos and leaves the
            // first chip unchecked.
            if ("Squaring".contentEquals(((Chip) chips.getChildAt(i)).getText())) chips.getChildAt(i).performClick();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Squaring: squares ending in 5", title(0));
        assertFalse(((Chip) chips.getChildAt(0)).isChecked());
    }

    @Test
    public void anEmptyResultShowsItsMessage() {
        ((EditText) home.findViewById(R.id.searchInput)).setText("calculus");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.emptyStateView).getVisibility());
        assertEquals("No videos match \"calculus\"", ((TextView) home.findViewById(R.id.emptyStateText)).getText().toString());
        assertReadable(((TextView) home.findViewById(R.id.emptyStateText)).getCurrentTextColor(), background());
    }
}
