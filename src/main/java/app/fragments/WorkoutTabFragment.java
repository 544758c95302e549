package app.fragments;

import app.shields.ShieldInventory;

import app.streaks.ShieldDialog;

import app.ratingprompt.ChapterRepository;

import app.chapters.ChapterProgress;

import app.chapters.ChapterListBuilder;

import app.analytics.EventLogger;

import app.core.AppConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.ChapterStickyListActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.WizardQuickTourActivity;
import com.obremex.mathstricks.gamification.coins.CoinDisplayView;
import com.obremex.mathstricks.gamification.coins.CoinManager;
import com.obremex.mathstricks.gamification.coins.CoinStatisticsActivity;
import com.obremex.mathstricks.gamification.shields.ShieldShopActivity;

import app.streaks.StreakManager;

import java.util.ArrayList;

/**
 * 🎓 WorkoutTabFragment
 * <p>
 * Shows learning chapters with:
 * - Coin statistics display
 * - Streak tracking with icon progression
 * - Shield shop access
 */
public class WorkoutTabFragment extends Fragment {

    /**
     * Stays null unless attached to a BaseActivity; buildChapterList returns early in that case.
     */
    private BaseActivity hostActivity;

    // ── Arguments ────────────────────────────────────────────────────
    private int position;

    // ── Views ────────────────────────────────────────────────────────
    private LinearLayout chapterListContainer;
    private TextView coinCountText;
    private TextView streakCountText;
    private TextView streakIconText;

    private LinearLayout coinStatsContainer;
    private LinearLayout shieldShopContainer;
    private LinearLayout streakDetailsContainer;

    private CoinDisplayView coinDisplayView;
    // ── Gamification Systems ─────────────────────────────────────────
    private CoinManager coinManager;
    /**
     * ShieldInventory instance. refreshCoinDisplays registers the coin balance listener on it.
     */
    private ShieldInventory shieldInventory;
    private StreakManager streakManager;
    /** One listener, registered again on each refresh and removed with the fragment. */
    private final CoinManager.BalanceListener balanceListener = newBalance ->
            // Formats coins_balance with the new value.
            coinCountText.setText(getString(R.string.coins_balance, newBalance));

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            hostActivity = (BaseActivity) context;
        }
    }

    /**
     * Factory method - creates fragment with position argument
     */
    public static WorkoutTabFragment newInstance(int position) {
        // The position goes in the arguments Bundle and is read back in onCreate.
        WorkoutTabFragment fragment = new WorkoutTabFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if onCreateView never ran or initGamification threw before assigning it.
        if (streakManager != null) {
            streakManager.save();
        }
        if (shieldInventory != null) shieldInventory.removeListener(balanceListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ✅ Refresh displays when page becomes visible
        if (isVisibleToUser) {
            refreshCoinDisplays();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCoinDisplays();
    }

    // ══════════════════════════════════════════════════════════════════
    // CHAPTER ANALYTICS
    // ══════════════════════════════════════════════════════════════════

    public void logChapterOpened(int chapterId) {
        // Logs the chapter's name as an event through EventLogger; no other state is written here.
        EventLogger eventLogger = new EventLogger(hostActivity);
        eventLogger.logEvent(ChapterRepository.getChapter(chapterId, hostActivity).getName());
    }

    /**
     * Initialize chapter list display
     */
    private void buildChapterList() {
        // Returns without building when the container is missing from the layout or there is no
        // BaseActivity host.
        if (chapterListContainer == null || hostActivity == null) {
            return;
        }

        // Build chapter list using shared ChapterListBuilder
        ArrayList<ChapterProgress> chapterItems = ChapterListBuilder.build(hostActivity);

        // Create views for each chapter
        LayoutInflater inflater = LayoutInflater.from(hostActivity);

        // Cards are appended without clearing. The container comes freshly inflated from
        // onCreateView, so it starts empty.
        for (int i = 0; i < chapterItems.size(); i++) {
            ChapterProgress item = chapterItems.get(i);
            // Held in a local so each click listener captures its own chapter id.
            int chapterId = item.getChapterId();

            // Inflate chapter card
            View chapterCard = inflater.inflate(R.layout.chapter_list_item_with_progress,
                    chapterListContainer, false);

            // Bind data to views
            bindChapterView(chapterCard, item);

            // Set click listener
            chapterCard.setOnClickListener(v -> {
                // Open chapter list
                Intent intent = new Intent(hostActivity, ChapterStickyListActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("chapterId", chapterId);
                intent.putExtras(extras);
                // The quick tour comes first, once; its Done button opens the chapter with these extras.
                if (!AppConfig.tutorialShown) {
                    AppConfig.tutorialShown = true;
                    intent.setClass(hostActivity, WizardQuickTourActivity.class);
                }

                // Log the chapter opened
                logChapterOpened(chapterId);

                // Navigate
                startActivity(intent);
                // The host is finished after the chapter screen starts, so Back from that screen
                // does not return here.
                hostActivity.finish();
            });

            // Add to container
            chapterListContainer.addView(chapterCard);
        }
    }

    /**
     * Refresh displays with current values
     */
    private void refreshCoinDisplays() {
        // Exceptions are logged and swallowed so that a display failure does not crash the tab.
        // Updates later in the block are skipped once one throws.
        try {
            // Refresh coin display
            if (coinDisplayView != null) {
                coinDisplayView.refresh();
            }

            // Register live coin balance listener
            if (coinCountText != null && shieldInventory != null) {
                // Live updates whenever coins change
                shieldInventory.removeListener(balanceListener);
                shieldInventory.addListener(balanceListener);
            }

            // Update streak count.
            // Functionality managed by StreakManager.
            if (streakCountText != null && streakManager != null) {
                // Same streak update as refreshStreak.
                int streak = streakManager.getStreak();
                streakCountText.setText(String.valueOf(streak));
                updateStreakIcon(streak);
            }

        } catch (Exception e) {
            Log.e("TabWorkoutFragment", "Error refreshing gamification displays", e);
        }
    }

    /**
     * Bind chapter data to view
     */
    private void bindChapterView(View view, ChapterProgress item) {
        // A missing view or a failing getter leaves the card partly bound; the error is only
        // logged.
        try {
            TextView titleText = view.findViewById(R.id.chapterTitle);
            TextView subtitleText = view.findViewById(R.id.chapterSubtitle);
            TextView progressText = view.findViewById(R.id.progressText);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            TextView progressDetailsText = view.findViewById(R.id.progressDetailsText);

            titleText.setText(item.getTitle());
            subtitleText.setText(item.getSubtitle());
            // One value drives both the label and the bar, e.g. 40 gives "40%" and a bar at 40.
            int percent = item.getProgressPercent(hostActivity);
            progressText.setText(percent + "%");
            progressBar.setProgress(percent);
            progressDetailsText.setText(item.getProgressDetails(hostActivity));

        } catch (Exception e) {
            Log.e("TabWorkoutFragment", "Error binding chapter view", e);
        }
    }

    /**
     * Initialize gamification systems (CoinManager, ShieldInventory, StreakManager)
     */
    private void initGamification() {
        try {
            // If any getInstance call throws, the fields after it stay null and no click listeners
            // are set.
            coinManager = CoinManager.getInstance(hostActivity);
            shieldInventory = ShieldInventory.getInstance(hostActivity);
            streakManager = StreakManager.getInstance(hostActivity);
            // Setup click listeners
            setupClickListeners();
            // Refresh displays
            refreshCoinDisplays();

        } catch (Exception e) {
            Log.e("TabWorkoutFragment", "Error initializing gamification systems", e);
        }
    }

    /**
     * Setup click listeners for interactive elements
     */
    private void setupClickListeners() {
        // Coin stats → Show details
        if (coinStatsContainer != null) {
            coinStatsContainer.setOnClickListener(v -> openCoinStatistics());
        }

        // Shield shop → Open shop
        if (shieldShopContainer != null) {
            shieldShopContainer.setOnClickListener(v -> {
                Intent intent = new Intent(hostActivity, ShieldShopActivity.class);
                startActivity(intent);
            });
        }

        // Streak → Show shields
        if (streakDetailsContainer != null) {
            streakDetailsContainer.setOnClickListener(v -> {
                ShieldDialog streakDialog = new ShieldDialog(hostActivity, streakManager, coinManager);
                streakDialog.show();
            });
        }
    }

    /**
     * Open coin statistics page
     */
    private void openCoinStatistics() {
        try {
            Intent intent = new Intent(hostActivity, CoinStatisticsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            Log.e("TabWorkoutFragment", "Error showing coin details", e);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // VIEW BINDING
    // ══════════════════════════════════════════════════════════════════

    private void bindViews(View view) {
        // Each caller null-checks these before use, so a layout lacking one of them just disables
        // that part.
        chapterListContainer = view.findViewById(R.id.chapterListContainer);

        // Coin statistics
        coinStatsContainer = view.findViewById(R.id.coinStatsContainer);
        shieldShopContainer = view.findViewById(R.id.shieldShopContainer);
        streakDetailsContainer = view.findViewById(R.id.streakDetailsContainer);
        coinDisplayView = view.findViewById(R.id.coinDisplayView);
        coinCountText = view.findViewById(R.id.coinCountText);
        streakIconText = view.findViewById(R.id.streakIconText);
        streakCountText = view.findViewById(R.id.streakCountText);
    }

    // ══════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ══════════════════════════════════════════════════════════════════

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_workout, container, false);

        androidx.core.view.ViewCompat.setElevation(view, 50);

        // Bind views
        bindViews(view);

        // bindViews must run first, because both steps here read the bound views.
        buildChapterList();
        // Initialize systems
        initGamification();
        return view;
    }

    // ══════════════════════════════════════════════════════════════════
    // HELPER METHODS
    // ══════════════════════════════════════════════════════════════════

    /**
     * Refresh streak display (called when returning from shield shop)
     */
    public void refreshStreak() {
        try {
            if (streakCountText != null && streakManager != null) {
                int streak = streakManager.getStreak();
                streakCountText.setText(String.valueOf(streak));
                updateStreakIcon(streak);
            }
        } catch (Exception e) {
            Log.e("TabWorkoutFragment", "Error refreshing streak display", e);
        }
    }

    /**
     * Update streak icon based on streak length
     * <p>
     * Milestones:
     * 0: 💤 (Sleeping, size 20sp)
     * 1-2: 🔥 (Small flame, size 22sp)
     * 3-6: 🔥 (Growing flame, size 24sp)
     * 7-13: 🔥 (Bigger flame, size 26sp)
     * 14-29: 🔥 (Large flame, size 28sp)
     * 30-59: 🔥 (Huge flame, size 30sp)
     * 60+: 🔥 (Legendary flame, size 32sp)
     */
    private void updateStreakIcon(int streak) {
        // Thresholds are upper-exclusive, so 3 is the first 24sp value and 60 the first 32sp. Only
        // 0 is tested exactly, so a negative streak lands in the 22sp branch.
        if (streakIconText == null) return;

        String icon;
        int textSize;

        if (streak == 0) {
            // Streak broken
            icon = "💤";
            textSize = 20;
        } else if (streak < 3) {
            // 1-2 days: Small flame
            icon = "🔥";
            textSize = 22;
        } else if (streak < 7) {
            // 3-6 days: Growing flame
            icon = "🔥";
            textSize = 24;
        } else if (streak < 14) {
            // 7-13 days: Bigger flame
            icon = "🔥";
            textSize = 26;
        } else if (streak < 30) {
            // 14-29 days: Large flame
            icon = "🔥";
            textSize = 28;
        } else if (streak < 60) {
            // 30-59 days: Huge flame
            icon = "🔥";
            textSize = 30;
        } else {
            // 60+ days: Legendary flame
            icon = "🔥";
            textSize = 32;
        }

        streakIconText.setText(icon);
        // setTextSize(float) treats the value as sp.
        streakIconText.setTextSize(textSize);
    }

}
