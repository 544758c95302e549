/*
 * Robolectric tests of the Games tab on MainActivity. They check that the tab is absent when
 * AppConfig.SHOW_GAMES is off, that the five game cards show subtitles built from saved progress,
 * and that each card's Play and Custom buttons start the matching setup activity with a game_id
 * extra. The h1000dp qualifier gives a screen tall enough to lay out all five cards as attached
 * RecyclerView children, which getChildAt requires.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.arrangeminmax.ArrangeGameSetupActivity;
import com.obremex.mathstricks.game.activity.fillbothblanks.FillBothBlanksGameSetupActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;
import com.obremex.mathstricks.game.activity.memory.MemoryGameSetupActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.AppConfig;
import model.GameResult;
import model.LevelProgress;
import progress.ProgressStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TabGamesFragmentTest {

    /**
     * Kept so a test can read the activities that home started through its shadow.
     */
    private MainActivity home;

    /**
     * Builds the activity, selects the tab labelled "Games", and idles the main looper so the
     * fragment transaction and list binding run. It then returns the list from the attached
     * TabGamesFragment, and throws if that fragment is not present.
     */
    private RecyclerView openGamesTab() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Games".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabGamesFragment) return f.requireView().findViewById(R.id.gamesRecyclerView);
        }
        throw new AssertionError("no Games tab");
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void withShowGamesOffTheHomeScreenHasNoGamesTab() {
        shadowOf(Looper.getMainLooper()).idle(); // the remote config defaults land first
        // SHOW_GAMES is static and shared across tests, so the finally block restores it to true
        // whatever the assertions do.
        AppConfig.SHOW_GAMES = false;
        try {
            TabLayout tabs = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) assertNotEquals("Games", tabs.getTabAt(i).getText().toString());
            // With Games removed, four tabs remain.
            assertEquals(4, tabs.getTabCount());
        } finally {
            AppConfig.SHOW_GAMES = true;
        }
    }

    @Test
    public void gamesTabListsTheFiveGamesWithTheirProgress() {
        // Saved arrange progress at level 3 in category "mixed" shows on the last card as "Mixed ·
        // level 3".
        LevelProgress arrange = new LevelProgress();
        arrange.setLevel(3);
        arrange.setCategory("mixed");
        ProgressStore store = new ProgressStore(RuntimeEnvironment.getApplication(), "missing_number");
        store.save("arrange_game", arrange);
        // One passed result and one failed result give the missing-number card its "1 passed of 2
        // played" subtitle.
        store.saveResult(new GameResult(1, "", true, 50, 80, 1000, 8, 10, 3, 60, 0, false, 1, 0, 0, 2), "");
        store.saveResult(new GameResult(2, "", false, 0, 10, 1000, 1, 10, 0, 60, 0, false, 1, 0, 0, 0), "");

        RecyclerView list = openGamesTab();
        assertEquals(5, list.getChildCount());
        String[] titles = {"Memory cards", "Find the missing number", "Fill both blanks", "Match the expression", "Arrange min to max"};
        for (int i = 0; i < 5; i++) assertEquals(titles[i], text(list.getChildAt(i), R.id.gameTitle));
        assertEquals("1 passed of 2 played", text(list.getChildAt(1), R.id.gameSubtitle));
        // Fill both blanks has no saved progress, so its card shows "Addition · level 1".
        assertEquals("Addition · level 1", text(list.getChildAt(2), R.id.gameSubtitle));
        assertEquals("Mixed · level 3", text(list.getChildAt(4), R.id.gameSubtitle));
    }

    @Test
    public void playOpensEachSetupWithItsGameIdAndCustomOnlyWhereTheGameHasOne() {
        RecyclerView list = openGamesTab();
        // The arrays follow card order: index i holds card i's setup activity and game id.
        Class<?>[] setups = {MemoryGameSetupActivity.class, MissingNumberGameSetupActivity.class,
                FillBothBlanksGameSetupActivity.class, MatchExpressionGameSetupActivity.class, ArrangeGameSetupActivity.class};
        String[] ids = {"memory_card", "missing_number", "both_blanks", "match_expression", "arrange_game"};
        for (int i = 0; i < 5; i++) {
            list.getChildAt(i).findViewById(R.id.gamePlayButton).performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only the activity
            // its own click started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(setups[i].getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getStringExtra("game_id"));
            // The Custom button is visible only on the first two cards, memory and missing number.
            assertEquals(i == 0 || i == 1 ? View.VISIBLE : View.GONE,
                    list.getChildAt(i).findViewById(R.id.gameCustomButton).getVisibility());
        }

        // Custom starts the same setup activity with the same game_id, but with no game_action
        // extra.
        list.getChildAt(1).findViewById(R.id.gameCustomButton).performClick();
        Intent custom = shadowOf(home).getNextStartedActivity();
        assertEquals(MissingNumberGameSetupActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("missing_number", custom.getStringExtra("game_id"));
        assertNull(custom.getStringExtra("game_action"));
    }
}
