/*
 * Shows the user's saved favorite workouts in a sticky-header list and starts a workout from a
 * tapped row. onAttach keeps the host activity. onCreateView builds a view model from the user id
 * and the configured workout category, and inflates an empty layout when there are no favorites.
 * The list's item-click handler and the adapter's own callback both lead to startWorkout, which
 * opens the workout screen and finishes the host.
 */
package app.fragments;

import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;

import app.core.AppConfig;

import factories.FavoritesViewModelFactory;

import app.ui.FavoritesAdapter;

import viewmodel.FavoritesViewModel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.WorkoutActivity;

import java.util.List;

public class FavoritesFragment extends Fragment {

    /**
     * Set only when the attached context is a BaseActivity; onCreateView and startWorkout use it
     * without a null check, so the fragment expects to be hosted by such an activity.
     */
    private BaseActivity host;
    private FavoritesAdapter adapter;
    private FavoritesViewModel viewModel;

    /**
     * Passes the chapter id under a key read from string resources, the level, and a flag marking
     * the launch as coming from favorites. The host is finished right after starting the workout
     * screen, so pressing back from the workout does not return here.
     */
    private void startWorkout(int chapterInfoId, int level) {
        Intent startWorkoutIntent = new Intent(host, WorkoutActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(host.getString(R.string.string_argument_chapter_info_id), chapterInfoId);
        bundle.putInt("level", level);
        bundle.putBoolean("IS_FROM_FAVORITES", true);
        startWorkoutIntent.putExtras(bundle);
        host.startActivity(startWorkoutIntent);
        host.finish();
    }

    private se.emilsjolander.stickylistheaders.StickyListHeadersListView listView;

    public static FavoritesFragment newInstance(int sectionNumber) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", sectionNumber);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) host = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String uid = UserIdProvider.getUserId(host);
        int category = AppConfig.getWorkoutCategory(host).getValue();

        FavoritesViewModelFactory factory =
                new FavoritesViewModelFactory(
                        host.getApplication(),
                        uid,
                        category
                );

        viewModel = new ViewModelProvider(this, factory)
                .get(FavoritesViewModel.class);

        // A null or empty result returns the empty layout straight away, so listView and adapter
        // are never created for that view.
        List data = viewModel.getFavorites();

        if (data == null || data.isEmpty()) {
            return inflater.inflate(R.layout.fragment_favorites_empty, container, false);
        }

        View viewTree = inflater.inflate(R.layout.fragment_favorites, container, false);

        listView = viewTree.findViewById(R.id.stickylistView);
        listView.setFitsSystemWindows(true);
        // Each row's tag holds the adapter's ViewHolder. The chapter id is looked up from the row
        // item's chapter title through ChapterRepository, because the item itself only supplies
        // the title and the level.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FavoritesAdapter.ViewHolder row = (FavoritesAdapter.ViewHolder) view.getTag();
            String chapterTitle = row.item.getChapterTitle();
            int chapterInfoId = ChapterRepository.getChapterInfoId(chapterTitle, host);
            startWorkout(chapterInfoId, row.item.getLevel());
        });

        // getFavorites is called again here for the adapter's data. The adapter's click callback
        // goes through the same startWorkout path as the row listener.
        adapter = new FavoritesAdapter(
                host,
                viewModel.getFavorites(),
                new FavoritesAdapter.OnWorkoutClickListener() {
                    @Override
                    public void onWorkoutClick(int chapterInfoId, int level) {
                        startWorkout(chapterInfoId, level);
                    }
                }
        );
        listView.setAdapter(adapter);

        return viewTree;
    }
}
