/*
 * Lists YouTube Shorts that can be narrowed by a category chip and a title search, and lets the
 * user open, share and favorite them. Data enters allVideos from the local cache in
 * startInitialLoad and then from VideoLoadTask, which fetches from VideoRepository in the
 * background and falls back to the cache on an exception. applyFilters rebuilds visibleVideos, the
 * same list object the adapter renders, from allVideos, selectedCategory and the search text, then
 * refreshes the adapter and the empty state. Favorites and the chosen language are kept in the
 * "youtube_shorts_prefs" SharedPreferences, and the adapter shares the favoriteIds set.
 * onCreateView's call order matters, because later steps use the preferences, views and adapter
 * that earlier steps create.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.youtube.helper.ReminderAnalytics;
import com.obremex.mathstricks.youtube.helper.ShortsCategories;
import com.obremex.mathstricks.youtube.helper.VideoLocalStore;
import com.obremex.mathstricks.youtube.model.VideoData;

import app.adapters.VideoListAdapter;
import app.data.VideoRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 📋 VideosTabFragment - Shows list of YouTube Shorts
 * <p>
 * Features:
 * - RecyclerView with video cards
 * - Category filter chips
 * - Search functionality
 * - Share app button → Google Play
 * - Share video button → YouTube link
 * - Favorites support
 * - Language selection
 */
public class VideosTabFragment extends Fragment implements VideoListAdapter.VideoItemListener {

    /**
     * Set in onAttach only when the host is a BaseActivity; shareApp and shareVideo read the
     * package name and format share text through it.
     */
    private BaseActivity hostActivity;

    // Views
    private RecyclerView videoList;
    private EditText searchInput;
    private ChipGroup categoryChipGroup;
    private ProgressBar loadingIndicator;
    private LinearLayout emptyStateView;
    private TextView emptyStateText;
    private ImageButton shareAppButton;
    private ImageButton refreshButton;
    private ImageButton languageButton;

    // Data
    private List<VideoData> allVideos = new ArrayList<>();
    /**
     * This is the list instance passed to the adapter in bindViews; applyFilters clears and
     * refills it in place, so the adapter sees the new contents after notifyDataSetChanged.
     * Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<VideoData> visibleVideos = new ArrayList<>();
    private VideoListAdapter videoAdapter;
    /**
     * Shared with the adapter. loadPreferences fills it from preferences and onFavoriteChanged
     * changes it.
     */
    private Set<String> favoriteIds = new HashSet<>();
    /**
     * One of the four codes offered by showLanguageDialog, or the saved value; it picks which
     * localized title is searched and shared.
     */
    private String languageCode = "en";
    /**
     * "all" turns the category filter off; any other value must equal a video's getCategory() for
     * that video to pass.
     */
    private String selectedCategory = "all";

    // Utilities
    private VideoRepository videoRepository;
    private VideoLocalStore videoLocalStore;
    private SharedPreferences prefs;
    private boolean active = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
        }
    }

    /**
     * Create chip for each category
     */
    private Chip createCategoryChip(String categoryId, String name, boolean selected) {
        // Icon and background colour both come from ShortsCategories for this categoryId, so "all"
        // gets whatever that helper returns for it.
        Chip chip = new Chip(getContext());
        chip.setText(name);
        chip.setCheckable(true);
        chip.setChecked(selected);
        chip.setChipIcon(ShortsCategories.getCategoryIcon(getContext(), categoryId));
        chip.setChipBackgroundColor(ShortsCategories.getCategoryColor(getContext(), categoryId));

        chip.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a check event acts. Unchecking every other chip keeps at most one chip checked;
            // those unchecks fire their own listeners with false, which do nothing. Tapping the
            // checked chip unchecks it but leaves selectedCategory and the filter as they were.
            if (isChecked) {
                // Uncheck other chips
                for (int i = 0; i < categoryChipGroup.getChildCount(); i++) {
                    Chip c = (Chip) categoryChipGroup.getChildAt(i);
                    if (c != chip) {
                        c.setChecked(false);
                    }
                }
                // The category must be set before applyFilters, and the analytics call after it,
                // so the logged count is the size of the newly filtered list.
                selectedCategory = categoryId;
                applyFilters();

                ReminderAnalytics.logCategorySelected(categoryId, visibleVideos.size());return;
            }
        });

        return chip;
    }

    /**
     * Apply category + search filters
     */
    private void applyFilters() {
        // Example: selectedCategory "x" and query " Add " trimmed to "add"; a visible video in
        // category "x" titled "Quick Addition" lowercases to "quick addition", contains "add", and
        // is kept; the same video in category "y" is skipped at the category check.
        visibleVideos.clear();

        // Lowercased and trimmed so matching ignores case and surrounding spaces; an empty result
        // turns the search filter off.
        String searchQuery = searchInput.getText().toString().toLowerCase().trim();

        for (VideoData video : allVideos) {
            // Category filter
            if (!selectedCategory.equals("all") && !video.getCategory().equals(selectedCategory)) {
                continue;
            }

            // Search filter
            if (!searchQuery.isEmpty()) {
                // Matching uses the title in the current languageCode, so a language change can
                // change the results; the language dialog re-runs this method for that reason.
                String title = video.getLocalizedTitle(languageCode).toLowerCase();
                if (!title.contains(searchQuery)) {
                    continue;
                }
            }

            // Must be visible
            if (!video.isVisible()) {
                continue;
            }

            visibleVideos.add(video);
        }

        // Notifies and then updates the empty state on every call, so each keystroke, chip change
        // or load refreshes the whole list.
        videoAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onVideoClick(VideoData video) {
        // openInYoutube logs the open, labelled by the way it was opened.
        openInYoutube(video.getVideoId());}

    @Override
    public void onFavoriteChanged(VideoData video, boolean isFavorite) {
        // Adding an id already in the set, or removing one that is absent, leaves the set
        // unchanged; the set is written to preferences either way.
        if (isFavorite) {
            favoriteIds.add(video.getVideoId());
        } else {
            favoriteIds.remove(video.getVideoId());
        }
        saveFavorites();

        ReminderAnalytics.logFavoriteChanged(video.getVideoId(), isFavorite);}

    @Override
    public void onVideoShare(VideoData video) {
        shareVideo(video);
    }

    /**
     * Open video in YouTube app (or browser fallback)
     */
    private void openInYoutube(String videoId) {
        try {
            // The vnd.youtube: URI targets an installed YouTube app; when no activity handles it,
            // startActivity throws ActivityNotFoundException and the catch opens the watch URL
            // instead.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            appIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(appIntent);
            // The third argument records which route opened the video, so the two branches log
            // different labels.
            ReminderAnalytics.logVideoOpened(videoId, selectedCategory, "youtube_app");
        } catch (ActivityNotFoundException e) {
            // Fallback to browser
            Intent webIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)
            );
            startActivity(webIntent);
            ReminderAnalytics.logVideoOpened(videoId, selectedCategory, "browser_fallback");
        }
    }

    /**
     * Load saved favorites and language from SharedPreferences
     */
    private void loadPreferences() {
        // Saved ids are merged into the existing set rather than replacing it, which keeps the set
        // object the adapter already holds.
        Set<String> saved = prefs.getStringSet("favorite_videos", new HashSet<>());
        favoriteIds.addAll(saved);
        languageCode = prefs.getString("selected_language", "en");
        // Needs the adapter, so this has to run after bindViews.
        videoAdapter.setLanguage(languageCode);
    }

    /**
     * Save favorites
     */
    private void saveFavorites() {
        // Written with apply(), which does not block. Called on every favorite toggle and again
        // from onDestroy.
        prefs.edit()
                .putStringSet("favorite_videos", favoriteIds)
                .apply();
    }

    /**
     * Build all category chips dynamically
     */
    private void buildCategoryChips() {
        // Clearing first means a repeated call does not add a second row of chips. The "All" chip
        // is created checked, matching the default selectedCategory.
        categoryChipGroup.removeAllViews();

        // "All" chip
        Chip allChip = createCategoryChip("all", getString(R.string.youtube_all_videos), true);
        categoryChipGroup.addView(allChip);

        // Category chips
        for (String categoryId : ShortsCategories.getAllCategories()) {
            Chip chip = createCategoryChip(categoryId, ShortsCategories.getCategoryName(getContext(), categoryId), false);
            categoryChipGroup.addView(chip);
        }
    }

    /**
     * Setup button click listeners
     */
    private void setupListeners() {
        // Search listener
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every text change, with no delay between keystrokes.
                applyFilters();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Share app button
        shareAppButton.setOnClickListener(v -> shareApp());

        // Refresh button
        refreshButton.setOnClickListener(v -> refreshVideos());

        // Language button
        languageButton.setOnClickListener(v -> showLanguageDialog());
    }

    /**
     * Share app → Google Play
     */
    private void shareApp() {
        // The Play Store link is built from the running package name; app name, link and channel
        // name fill the share_app_message format in that order.
        String appName = getString(R.string.app_name);
        String packageName = hostActivity.getPackageName();

        String shareText = hostActivity.getString(R.string.share_app_message,
                appName,
                "https://play.google.com/store/apps/details?id=" + packageName,
                getString(R.string.youtube_channel_name)

        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The chooser lets the user pick the app that receives the plain-text share.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)));

        ReminderAnalytics.logShare("app_and_channel");
    }

    /**
     * Share video → Video + App link
     */
    private void shareVideo(VideoData video) {
        String videoTitle = video.getLocalizedTitle(languageCode);
        String videoUrl = "https://www.youtube.com/watch?v=" + video.getVideoId();
        String appName = getString(R.string.app_name);
        // Unlike shareApp, this link uses a fixed package id with referral parameters.
        String appPlayStoreUrl = "https://play.google.com/store/apps/details?id=com.obremex.mathstricks&utm_source=share&utm_medium=referral&utm_campaign=appshare";

        // share_video_message is filled with title, video URL, app name and store link in that
        // order; the title follows the current language.
        String shareText = hostActivity.getString(R.string.share_video_message,
                videoTitle,
                videoUrl,
                appName,
                appPlayStoreUrl
        );

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)));

        ReminderAnalytics.logShare("video_share");
    }

    /**
     * Show language selector dialog
     */
    private void showLanguageDialog() {
        // Names and codes are matched by index, so both arrays must keep the same order and
        // length.
        String[] languageNames = {"English", "हिंदी", "తెలుగు", "தமிழ்"};
        String[] languageCodes = {"en", "hi", "te", "ta"};

        // Stays 0, so English is preselected, when the stored code is not among the four.
        int currentIndex = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(languageCode)) {
                currentIndex = i;
                break;
            }
        }

        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(languageNames, currentIndex, (dialog, which) -> {
                    // which is the tapped row's index into languageCodes.
                    languageCode = languageCodes[which];

                    // Save preference
                    prefs.edit().putString("selected_language", languageCode).apply();

                    // Update adapter
                    videoAdapter.setLanguage(languageCode);
                    // Rebinds rows so titles show in the new language even when the filtered set
                    // does not change.
                    videoAdapter.notifyDataSetChanged();

                    // Re-apply filters (for search)
                    applyFilters();

                    dialog.dismiss();

                    ReminderAnalytics.logLanguageChanged(languageCode);})
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Show/hide loading state
     */
    private void setLoading(boolean loading) {
        // Loading swaps the spinner in for the list. Ending loading shows the list without
        // touching the empty state; updateEmptyState decides that after filtering.
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        videoList.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (loading) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Show/hide empty state
     */
    private void updateEmptyState() {
        // The message is chosen in order: active search text first, then a selected category, then
        // the general no-videos text.
        if (visibleVideos.isEmpty()) {
            videoList.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);

            // Set appropriate message
            String searchQuery = searchInput.getText().toString().trim();
            if (!searchQuery.isEmpty()) {
                emptyStateText.setText(getString(R.string.youtube_search_empty, searchQuery));
            } else if (!selectedCategory.equals("all")) {
                emptyStateText.setText("No Shorts found in " +
                        ShortsCategories.getCategoryName(getContext(), selectedCategory) + " category");
            } else {
                emptyStateText.setText(getString(R.string.youtube_no_videos_empty));
            }
        } else {
            videoList.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * AsyncTask to load videos in background
     */
    private class VideoLoadTask extends AsyncTask<Void, Void, List<VideoData>> {

        /**
         * Set on the background thread when the repository throws, and read in onPostExecute on
         * the main thread to decide whether to show an error toast.
         */
        private Exception loadError;

        @Override
        protected List<VideoData> doInBackground(Void... voids) {
            // A repository exception is logged and answered with the cached list, so the result
            // can be cached data even after a failure.
            try {
                // Try the repository first
                return videoRepository.fetchVideos();
            } catch (Exception e) {
                loadError = e;
                Log.e("YouTubeShortsActivity", "Error loading videos", e);

                // Fall back to cached videos
                return videoLocalStore.loadCachedVideos();
            }
        }

        @Override
        protected void onPostExecute(List<VideoData> fetchedVideos) {
            // The fragment may have been detached while the task ran; without this check the UI
            // updates below would use a fragment with no context.
            if (!isAdded() || getContext() == null) return;

            setLoading(false);

            // A null or empty result leaves allVideos as it was, so cached videos shown by
            // startInitialLoad stay on screen.
            if (fetchedVideos != null && !fetchedVideos.isEmpty()) {
                allVideos.clear();
                allVideos.addAll(fetchedVideos);

                // post to main thread handler
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // This runnable runs after onPostExecute returns, so filtering and the empty
                    // state happen after the list has already been made visible by
                    // setLoading(false).
                    applyFilters();
                    if (videoAdapter != null) videoAdapter.notifyDataSetChanged();
                });

                // Stores whatever list was shown, which after a failure is the cached list written
                // back again.
                videoLocalStore.saveVideos(fetchedVideos);

                Log.i("YouTubeShortsActivity", "✅ Loaded " + fetchedVideos.size() + " Short videos");
            } else if (loadError != null && getContext() != null) {
                Toast.makeText(getContext(), R.string.youtube_load_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    // ── Fragment lifecycle ─────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TabVideosFragment", "onCreateView called");
        View root = inflater.inflate(R.layout.tab_videos, container, false);

        // Order matters: helpers create prefs and the store, bindViews creates the adapter, and
        // loadPreferences, buildCategoryChips and startInitialLoad all use them.
        initHelpers();
        bindViews(root);
        setupListeners();
        loadPreferences();
        buildCategoryChips();
        startInitialLoad();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds visible rows when the fragment returns to the foreground.
        if (videoAdapter != null) videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes favorites once more as the fragment goes away, in addition to the write on each
        // toggle.
        active = false;
        saveFavorites();
    }

    /**
     * Init VideoRepository, VideoLocalStore, SharedPreferences using the host activity.
     */
    private void initHelpers() {
        // getActivity() supplies the context, so this only works while the fragment is attached,
        // as it is during onCreateView.
        videoRepository  = new VideoRepository(getActivity());
        videoLocalStore  = new VideoLocalStore(getContext());
        prefs            = getActivity().getSharedPreferences("youtube_shorts_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Bind all views from the inflated layout.
     */
    private void bindViews(View root) {
        videoList         = root.findViewById(R.id.videoList);
        searchInput       = root.findViewById(R.id.searchInput);
        categoryChipGroup = root.findViewById(R.id.categoryChipGroup);
        loadingIndicator  = root.findViewById(R.id.loadingIndicator);
        emptyStateView    = root.findViewById(R.id.emptyStateView);
        emptyStateText    = root.findViewById(R.id.emptyStateText);
        shareAppButton    = root.findViewById(R.id.shareAppButton);
        refreshButton     = root.findViewById(R.id.refreshButton);
        languageButton    = root.findViewById(R.id.languageButton);

        // The adapter receives the live visibleVideos list and favoriteIds set, plus languageCode
        // as it stands at this point; loadPreferences then passes it the saved one.
        videoAdapter = new VideoListAdapter(getContext(), visibleVideos, favoriteIds, languageCode);
        // Row clicks, favorite toggles and share taps come back to this fragment through the
        // VideoItemListener methods.
        videoAdapter.setItemListener(this);
        videoList.setLayoutManager(new LinearLayoutManager(getContext()));
        videoList.setAdapter(videoAdapter);
    }

    /**
     * Refresh videos — called by refresh button.
     */
    private void refreshVideos() {
        // Each tap starts a separate task; the spinner stays until that task's onPostExecute.
        setLoading(true);
        new VideoLoadTask().execute();
    }

    /**
     * Start initial load — first show cache, then refresh from the repository.
     */
    private void startInitialLoad() {
        // With a non-empty cache, the cached list is filtered and shown at once and the spinner is
        // hidden; with an empty cache, the spinner stays until the task finishes.
        setLoading(true);

        List<VideoData> cached = videoLocalStore.loadCachedVideos();
        if (!cached.isEmpty()) {
            allVideos.clear();
            allVideos.addAll(cached);
            applyFilters();
            setLoading(false);
        }

        // Runs in both cases, so the repository is asked for fresh data even when cached videos
        // are already on screen.
        new VideoLoadTask().execute();
    }

}
