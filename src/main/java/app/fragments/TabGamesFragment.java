/*
 * Lists five math games as cards in a RecyclerView and opens a game's setup screen when the user
 * acts on a card. onViewCreated creates the ProgressStore, binds the recycler and attaches an
 * adapter over a shared list; loadItems then fills that list. Each builder reads the stored
 * LevelProgress for its game key and passes it to its GameItem. Three builders also turn that
 * progress into a category-and-level subtitle, using a default category and level 1 when none is
 * stored. onGameAction handles PLAY by starting the item's own activity class, and CUSTOM by
 * mapping the key to a setup screen.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration.SpacingItemDecoration;
import app.gameitem.GameItem;
import app.gamelist.GameListAdapter;
import app.gametype.GameAction;
import app.gametype.GameType;
import app.listener.GameActionListener;
import model.GameCategory;
import model.LevelProgress;
import app.stats.GameStats;
import progress.ProgressStore;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.game.activity.arrangeminmax.ArrangeGameSetupActivity;
import com.obremex.mathstricks.game.activity.fillbothblanks.FillBothBlanksGameSetupActivity;
import com.obremex.mathstricks.game.activity.matchexpression.MatchExpressionGameSetupActivity;
import com.obremex.mathstricks.game.activity.memory.MemoryGameSetupActivity;
import com.obremex.mathstricks.game.activity.missingnumber.MissingNumberGameSetupActivity;

import java.util.ArrayList;
import java.util.List;

public class TabGamesFragment extends Fragment
        implements GameActionListener {

    private RecyclerView recyclerView;
    private GameListAdapter gameAdapter;
    /**
     * setupRecycler hands this one list instance to the adapter, and loadItems clears and refills
     * it before passing it to setItems.
     */
    private List<GameItem> items;
    /**
     * Must exist before loadItems runs, because every builder reads progress from it.
     */
    private ProgressStore repository;

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.gamesRecyclerView);
    }

    /**
     * Uppercases only the first character, so "addition" becomes "Addition". Null or empty input
     * is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    private GameItem buildFillBothBlanksItem() {
        String gameKey = getString(R.string.game_fill_both_blanks);
        LevelProgress level = repository.getProgress(gameKey);

        new GameStats(requireContext(), gameKey);

        // When no progress is stored, the category falls back to ADDITION's key and the level to
        // 1. The capitalized category and the level then fill the subtitle format resource.
        String categoryName = level != null
                ? level.getCategory()
                : GameCategory.ADDITION.getKey();

        int levelNumber = level != null
                ? level.getLevel()
                : 1;

        String userFacingName = capitalize(categoryName);

        String levelText = getString(R.string.game_level_fill_both_blanks, userFacingName, levelNumber);

        // The progress, which may be null for a game never played, is passed to GameItem
        // unchanged.
        GameItem item = new GameItem(
                gameKey,
                getString(R.string.game_title_fill_blank),
                getString(R.string.game_description_fill_blank),
                3,
                true,
                GameType.FILL_BOTH_BLANKS,
                level,
                FillBothBlanksGameSetupActivity.class,
                requireContext()
        );

        item.setIconText(getString(R.string.game_icon_fill_blank));
        item.setIconRes(R.drawable.ksg_icon_fill_both_blanks);
        item.setSubtitle(levelText);
        return item;
    }

    private GameItem buildArrangeMinMaxItem() {
        // Unlike the other builders, the key here is a literal rather than a string resource, so
        // progress is looked up under exactly this text.
        String gameKey = "arrange_game";
        LevelProgress level = repository.getProgress(gameKey);

        new GameStats(requireContext(), gameKey);

        // Defaults if progress is missing
        String categoryName = level != null
                ? level.getCategory()
                : GameCategory.MIXED.getLabel();

        int levelNumber = level != null
                ? level.getLevel()
                : 1;

        // The fallback in this builder is MIXED's label, not its key as in the fill-both-blanks
        // builder. capitalize then changes only its first character.
        String userFacingName = capitalize(categoryName);

        // Build text
        String formatted = String.format(
                getString(R.string.string_level_category_mixed),
                userFacingName,
                levelNumber
        );

        // Create game item
        GameItem item = new GameItem(
                gameKey,
                getString(R.string.game_title_arrange_min_max),
                getString(R.string.game_description_arrange_min_max),
                3,
                true,
                GameType.ARRANGE_MIN_MAX,
                level,
                ArrangeGameSetupActivity.class, // target activity
                requireContext()
        );

        item.setIconText("↕"); // game icon
        item.setIconRes(R.drawable.ksg_icon_arrange_min_max);
        item.setSubtitle(formatted);

        return item;
    }

    /**
     * The subtitle for this game comes from attempt statistics, not from level progress, although
     * the progress is still passed to the item.
     */
    private GameItem buildMissingNumberItem() {
        String gameKey = getString(R.string.game_find_missing_number);
        LevelProgress level = repository.getProgress(gameKey);

        GameStats store = new GameStats(requireContext(), gameKey);

        // Fetch correct/attempt summary
        int targetScore = 50;
        // getSummary receives a target of 50. Only its correctAttempts and totalAttempts counts
        // are used, in that order, to fill the progress format resource.
        GameStats.Summary summary = store.getSummary(targetScore);

        String progressText = getString(R.string.string_progress_summary, summary.correctAttempts,
                summary.totalAttempts
        );

        GameItem item = new GameItem(
                gameKey,
                getString(R.string.game_title_find_missing_number),
                getString(R.string.game_description_find_missing_number),
                3,
                true,
                GameType.FIND_MISSING_NUMBER,
                level,
                MissingNumberGameSetupActivity.class,
                requireContext()
        );

        item.setIconText(getString(R.string.game_icon_find_missing_number));
        item.setIconRes(R.drawable.ksg_icon_missing_number);

        // Show correct/attempt summary
        item.setSubtitle(progressText);
        return item;
    }

    private GameItem buildMatchExpressionItem() {
        String gameKey = getString(R.string.game_match_expression);
        LevelProgress level = repository.getProgress(gameKey);

        new GameStats(requireContext(), gameKey);

        // The fallback here is the literal "addition", which capitalize turns into "Addition" for
        // the subtitle.
        String categoryName = level != null
                ? level.getCategory()
                : "addition";

        int levelNumber = level != null
                ? level.getLevel()
                : 1;

        // Prettify for display
        String userFacingName = capitalize(categoryName);

        String levelText = getString(R.string.game_level_match_expression, userFacingName, levelNumber);

        GameItem item = new GameItem(
                gameKey,
                getString(R.string.game_title_match_expression),
                getString(R.string.game_description_match_expression),
                3,
                true,
                GameType.MATCH_EXPRESSION,
                level,
                MatchExpressionGameSetupActivity.class,
                requireContext()
        );

        item.setIconText(getString(R.string.game_icon_match_expression));
        item.setIconRes(R.drawable.ksg_icon_match_expression);
        item.setSubtitle(levelText);
        return item;
    }

    /**
     * This is the only builder that reads no stats and builds no level text. Its subtitle is a
     * fixed string, and it passes 4 where the other builders pass 3.
     */
    private GameItem buildMemoryItem() {

        String gameKey = getString(R.string.game_memory_card);
        LevelProgress level = repository.getProgress(gameKey);

        GameItem item = new GameItem(
                gameKey,
                getString(R.string.game_title_memory_card),
                getString(R.string.game_description_memory_card),
                4,
                true,
                GameType.MEMORY_MATCH,
                level,
                MemoryGameSetupActivity.class,
                requireContext()
        );

        item.setIconText(getString(R.string.game_icon_memory_card));
        item.setIconRes(R.drawable.ksg_icon_memory_cards);
        item.setSubtitle(getString(R.string.summary_multiplication_tables));
        return item;
    }

    /**
     * Clearing first keeps repeated calls from duplicating cards. The add order fixes the
     * on-screen order: memory, missing number, fill both blanks, match expression, arrange. It
     * runs only from onViewCreated, so subtitles show progress as it was when the view was
     * created.
     */
    private void loadItems() {
        items.clear();
        items.add(buildMemoryItem());

        items.add(buildMissingNumberItem());

        items.add(buildFillBothBlanksItem());

        items.add(buildMatchExpressionItem());

        items.add(buildArrangeMinMaxItem());
        gameAdapter.setItems(items);
    }

    /**
     * Only the literal keys "missing_number" and "memory_card" are mapped to a setup activity, so
     * the key passed in must be one of them. The key is forwarded as an extra under the
     * category-key resource.
     */
    private void openCustomGame(String gameKey) {
        Intent intent = null;

        switch (gameKey) {

            case "missing_number":
                intent = new Intent(getActivity(), MissingNumberGameSetupActivity.class);
                break;

            case "memory_card":
                intent = new Intent(getActivity(), MemoryGameSetupActivity.class);
                break;
        }

        // Add game key
        intent.putExtra(getString(R.string.string_summary_category_key), gameKey);
        startActivity(intent);
    }

    /**
     * PLAY sends the item's key and the action name, for example "PLAY", under keys read from
     * string resources. Actions other than PLAY and CUSTOM do nothing.
     */
    @Override
    public void onGameAction(GameItem gameItem, GameAction action) {
        switch (action) {

            case PLAY:
                // Standard game → open its Activity
                Intent intent = new Intent(requireContext(), gameItem.getActivityClass());
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.string_summary_category_key), gameItem.getKey());
                bundle.putString(getString(R.string.string_summary_action_key), action.name());
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case CUSTOM:
                openCustomGame(gameItem.getKey());
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("TabGamesFragment", "onCreateView called");

        return inflater.inflate(R.layout.fragment_tab_games, container, false);


    }

    /**
     * The order matters here. The repository must exist before the builders read progress, and
     * setupRecycler must create the list and adapter before loadItems fills them and calls
     * setItems.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        repository = new ProgressStore(requireContext());

        bindViews(view);
        setupRecycler();
        loadItems();
    }

    /**
     * items is created here, so it stays null until this method runs. The spacing between cards is
     * read from a dimension resource in pixels.
     */
    private void setupRecycler() {
        items = new ArrayList<>();
        gameAdapter = new GameListAdapter(
                requireContext(),   // FragmentActivity / Context
                items,
                this      // GameActionListener
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(gameAdapter);

        int spacing = getResources().getDimensionPixelSize(R.dimen.ksg_explorer_sph);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, spacing, true));
    }

    /**
     * The adapter is only notified; it does not rebuild the items, so the subtitles are not
     * re-read from storage. The null checks cover a call to onResume before the view or the
     * adapter exist, and the posted requestLayout runs after the current message queue work.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refresh the game list
        if (gameAdapter != null) {
            gameAdapter.notifyDataSetChanged();
        }
        if(getView() != null) {
            getView().post(() -> {
                getView().requestLayout();
            });
        }
    }

    public static TabGamesFragment newInstance(int sectionNumber) {

        TabGamesFragment fragment = new TabGamesFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", sectionNumber);
        fragment.setArguments(arguments);
        return fragment;
    }
}
