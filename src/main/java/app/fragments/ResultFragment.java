/*
 * Shows the end-of-session result screen for a workout level inside the hosting ArithmeticPractise
 * activity. onCreateView reads the arguments into a SessionSummary and loads this user's stored
 * sessions for the same mode, difficulty, chapter and level. It then fills the score card, skill
 * card, share button, statistics tabs and coin reward from that data. While the statistics are
 * filled in, the current session and its answers are saved once, after the earlier records were
 * read, so high-score and first-session checks see only past sessions. Button taps are passed to
 * the activity as ResultAction values through ResultListener. The three main buttons stay disabled
 * until a delayed task scheduled in onAttach turns them on.
 */
package app.fragments;

import app.shields.ShieldInventory;

import session.SessionSummary;
import session.SessionSummaryBuilder;

import app.ratingprompt.ChapterRepository;
import app.ratingprompt.FloatingHeartButton;
import app.ratingprompt.ShareHelper;
import app.ratingprompt.UserIdProvider;

import app.rating.RatePrompt;
import app.ui.ResultPagerAdapter;
import app.core.AppConfig;

import app.practise.PractiseMode;
import app.types.ResultAction;
import enums.TaskStatus;
import model.DifficultyLevel;
import enums.TaskMode;

import cards.FeedbackView;
import cards.ScoreCalculator;
import entities.AnswerEntity;
import entities.SessionRecord;
import app.answers.Answer;
import recommendation.Recommendation;
import recommendation.RecommendationLoader;
import app.streaks.StreakManager;
import app.analytics.EventLogger;
import viewmodel.FavoritesViewModel;
import factories.FavoritesViewModelFactory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.material.tabs.TabLayoutMediator;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.DialogResultActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.data.database.AppDatabase;
import com.obremex.mathstricks.font.MaterialDesignIconsTextView;
import com.obremex.mathstricks.font.RobotoTextView;
import com.obremex.mathstricks.gamification.coins.CoinManager;
import com.obremex.mathstricks.gamification.coins.CoinRewardDialog;
import com.obremex.mathstricks.util.charts.SkillDevelopmentCard;
import com.obremex.mathstricks.util.custom.MovableFloatingActionButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.dionsegijn.konfetti.KonfettiView;

import org.json.JSONException;

/**
 * Fragment for the result screen. It stores its state in fields set in onCreateView and reads them
 * back from the setup, logging, saving and reward methods, so those methods assume onCreateView
 * has already run.
 */
public class ResultFragment extends Fragment

        implements View.OnClickListener {

    /**
     * Log tag passed to Log in the task-logging methods and in maybeRequestReview.
     */
    private static final String TAG = "S4.S";
    private RobotoTextView messageText;
    private NativeAd nativeAd;
    private MaterialButton nextButton;
    private MaterialButton homeButton;
    private MaterialButton playAgainButton;
    private LinearLayout feedbackLayout;
    private MaterialDesignIconsTextView iconText;
    private KonfettiView confettiView;
    private TextView titleText;
    private TextView subtitleText;
    private TextView countText;
    private TextView labelText;
    private TextView secondaryCountText;
    private TextView practiceText;
    private TextView detailText;
    private TextView detailLabel;
    private TextView summaryText;
    private TextView summaryLabel;
    private TextView percentText;
    private TextView percentLabel;
    private TextView extraText;
    private TextView extraLabel;
    private TextView infoText;
    private TextView valueText;
    private CardView firstCard;
    private CardView secondCard;
    private CardView mainCard;
    private CardView targetCard;
    private CardView adCard;
    private TextView switchText;
    private LinearLayout starsLayout;
    private ImageView starsImage;
    /**
     * Stays -1 until onCreateView reads it from the arguments; it is the workout key passed to
     * every ChapterRepository lookup.
     */
    private int workoutId = -1;
    /**
     * Level number of the finished session. Several methods declare a local DifficultyLevel named
     * level, so inside them this.level is the session level.
     */
    private int level;
    private int position;
    /**
     * When true, computeScore and setupResultText overwrite sessionType with Practise, and the
     * score card, skill card, coin reward and session saving are all skipped.
     */
    private boolean isPractise = false;
    /**
     * Nill, or null when the argument is missing, means a new attempt. Any other status takes the
     * cleared branch in bindViews, which shows stars and confetti and logs the task as cleared.
     */
    private TaskStatus taskStatus = TaskStatus.Nill;
    private ResultAction resultAction = ResultAction.NA;
    private PractiseMode sessionType;
    private MovableFloatingActionButton helpFab;
    private ArithmeticPractise activity;
    /**
     * Built from the arguments bundle in onCreateView; it stays null when there are no arguments.
     */
    private SessionSummary sessionData;
    private FavoritesViewModel viewModel;
    private SkillDevelopmentCard skillCard;
    private ExtendedFloatingActionButton submitFab;
    DecimalFormat integerFormat = new DecimalFormat("0");
    /**
     * Reassigned from the same view id in loadRecommendation, and given a click listener in
     * setupButtons only when it is found.
     */
    public LinearLayout switchLayout;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ResultPagerAdapter pagerAdapter;
    /**
     * Past sessions for this user, mode, difficulty, chapter and level. They are read before
     * saveSession runs, so the current session is not among them.
     */
    private List<SessionRecord> sessionRecords;
    private TextView headlineText;
    private TextView subheadlineText;
    private TextView correctText;
    private TextView rankText;
    private TextView coinsText;
    private CardView noCoinsCard;
    private CardView coinsCard;
    /**
     * Set by saveSession so that updateStats stores the session only once.
     */
    private boolean dataSaved = false;
    private Bundle arguments;
    private ScoreCalculator.ScoreResult scoreResult;
    private ShieldInventory shieldInventory;
    private CoinManager coinManager;

    /**
     * Level title from ChapterRepository for the current workout, used as the heading in the timed
     * and count modes.
     */
    private String getTitle(int level) {
        return ChapterRepository.getTitle(workoutId,level,activity);
    }

    /**
     * Queries the DAO with five keys: user id, task mode, current difficulty value, chapter key
     * and the session level (this.level, not the local DifficultyLevel). It runs on the calling
     * thread, which is the main thread from onCreateView.
     */
    private List<SessionRecord> loadSessionRecords() {
        AppDatabase db = AppDatabase.getInstance(requireContext());
        String userId = UserIdProvider.getUserId(activity);
        int mode = TaskMode.TASK_MODE.getValue();
        DifficultyLevel level = AppConfig.getWorkoutCategory(activity);
        return db.getCoinTransactionDao()
                .getRecords(userId, mode, level.getValue(), ChapterRepository.getChapter(workoutId, activity).getKey(), this.level);
    }

    /**
     * Score reported to analytics, chosen by mode. CountDown gives 10 per correct and minus 5 per
     * wrong: 8 correct and 2 wrong give 80 - 10 = 70. MaximumPoints and LastTime report the time
     * taken, and the count modes report correct answers. Other values give 0. In practice it first
     * forces sessionType to Practise, which changes the field for later readers.
     */
    private long computeScore() {
        if (isPractise) sessionType = PractiseMode.Practise;

        switch (sessionType) {
            case CountDown:
                return sessionData.getCorrectCount() * 10L - sessionData.getWrongCount() * 5L;

            case MaximumPoints:
            case LastTime:
                return sessionData.getTimeTaken();

            case NoOfCorrect:
            case LastQuestions:
            case Practise:
                return sessionData.getCorrectCount();

            default:
                return 0;
        }
    }

    /**
     * Level description from ChapterRepository, shown as the subtitle.
     */
    private String getDescription(int level) {
        return ChapterRepository.getDescription(workoutId,level,activity);
    }

    /**
     * Callback through which the host activity receives the button the user chose; onAttach sets
     * the activity as the listener.
     */
    public interface ResultListener {
        void onResult(ResultAction event);
    }
    /**
     * Marker type with no methods; onAttach stores the activity as host.
     */
    public interface ResultHost { }
    private ResultHost host;

    /**
     * Finds the highest stored score for this level by parsing each record's score string,
     * skipping null or empty ones. Scores "12", "30" and "" give 30. It returns 0 in practice
     * mode, when there are no records, or when no record has a score. A score that is not a number
     * makes parseInt throw NumberFormatException.
     */
    public Integer getMaxScore() {
        Integer scoreInteger = 0;

        if (!isPractise && sessionRecords != null && !sessionRecords.isEmpty()) {

            SessionRecord chapterItem = sessionRecords.stream()
                    .filter(item -> item.score != null && !item.score.isEmpty())
                    .max(Comparator.comparingInt(item -> Integer.parseInt(item.score)))
                    .orElse(null);


            if (chapterItem != null) {
                scoreInteger = Integer.parseInt(chapterItem.score);
            }
        }

        return scoreInteger;
    }

    private ResultListener listener;

    /**
     * Keeps the activity only when it is an ArithmeticPractise. It uses the activity as both
     * listener and host, then schedules the delayed task that re-enables the buttons disabled in
     * setupButtons.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ArithmeticPractise) {
            activity = (ArithmeticPractise) context;
        }
        try {
            this.listener = activity;
            this.host =  activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TextClicked");
        }
        // Enable the buttons after a short delay
        new Handler().postDelayed(() -> {
            // Runs once, 1500 ms after attach, and is the only place the result buttons are turned
            // back on. It does nothing when isAdded() is false or getContext() is null.
            if (!isAdded() || getContext() == null) return;
            setButtonsEnabled(true);
        }, 1500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle is present; without it this line throws before any view
        // exists.
        position = getArguments().getInt("position");
        // Coin and shield singletons are fetched here so awardCoinsIfEligible can use coinManager
        // during onCreateView.
        coinManager=CoinManager.getInstance(requireContext());
        shieldInventory=ShieldInventory.getInstance(requireContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results, group, false);

        // The bundle is cached because setupResultText, showResult and awardCoinsIfEligible read
        // more keys from it later.
        arguments = getArguments();
        if (arguments != null) {
            workoutId = arguments.getInt(activity.getString(R.string.WORKOUT_ID));
            level = arguments.getInt("level");
            isPractise = arguments.getBoolean("isPractise", false);
            // Both enums are read by getSerializable and can be null when the keys are missing.
            // computeScore and setupResultText switch on sessionType.
            taskStatus = (TaskStatus) arguments.getSerializable("taskStatus");
            sessionType = (PractiseMode) arguments.getSerializable("type");
            sessionData = new SessionSummaryBuilder(activity, arguments).build();
        }

        // Records must be loaded before bindViews, because bindViews reaches saveSession through
        // setupResultText and updateStats. Loading first keeps the current session out of
        // getMaxScore and isSessionEmpty.
        sessionRecords = loadSessionRecords();
        bindViews(view);
        maybeRequestReview(view);
        // Order matters here. setupScoreCard binds the coin views that awardCoinsIfEligible fills,
        // and setupSkillCard sets the skill card visibility that setupSubmitFab checks.
        setupScoreCard(view);
        setupSkillCard(view);
        setupSubmitFab(view);
        setupTabs(view);
        // Coins are worked out last, once the score card views are bound and the past records are
        // loaded.
        if (sessionData != null) awardCoinsIfEligible();
        // Sets the root view's elevation to 50 so it draws above sibling views.
        androidx.core.view.ViewCompat.setElevation(view,50);
        return view;
    }


    /**
     * Binds the result views, then chooses between the new-attempt branch and the cleared-result
     * branch and logs the session to analytics. It also sets up feedback or the practice switch,
     * the buttons and the mode text, and setupResultText is where the session gets saved.
     */
    public void bindViews(View view) {
        confettiView = view.findViewById(R.id.viewKonfetti);
        mainCard = view.findViewById(R.id.mainContainer);
        targetCard = view.findViewById(R.id.salesTarget2);
        adCard = view.findViewById(R.id.adView);
        titleText = view.findViewById(R.id.title_text);
        subtitleText = view.findViewById(R.id.first_description);
        infoText = view.findViewById(R.id.next_description);
        valueText = view.findViewById(R.id.secondary_detail);
        helpFab =view.findViewById(R.id.help_button);
        countText = view.findViewById(R.id.first_card_count_text);
        labelText = view.findViewById(R.id.first_card_label);
        secondaryCountText = view.findViewById(R.id.second_card_count_text);
        practiceText = view.findViewById(R.id.second_card_label);
        detailText = view.findViewById(R.id.first_detail);
        detailLabel = view.findViewById(R.id.detail_1_label);
        summaryText = view.findViewById(R.id.second_detail);
        summaryLabel = view.findViewById(R.id.detail_2_label);
        percentText = view.findViewById(R.id.percent_text);
        percentLabel = view.findViewById(R.id.percent_label);
        extraText = view.findViewById(R.id.extra_detail);
        extraLabel = view.findViewById(R.id.detail_3_label);
        firstCard = view.findViewById(R.id.first_card);
        secondCard = view.findViewById(R.id.second_card);
        switchText = view.findViewById(R.id.switch_to_test);
        switchLayout = view.findViewById(R.id.switchLayout);
        nextButton = view.findViewById(R.id.next_button);
        homeButton = view.findViewById(R.id.home_button);
        playAgainButton = view.findViewById(R.id.play_again_button);
        feedbackLayout = view.findViewById(R.id.resultContainerLayout);
        messageText = view.findViewById(R.id.unlock_text_2);
        iconText = view.findViewById(R.id.unlock_icon_2);
        starsLayout = view.findViewById(R.id.starLayout);
        starsImage = view.findViewById(R.id.starView);
        // A null or Nill status is a new attempt. The help button appears only above level 2 when
        // help is enabled and the mode is not Practise, and the attempt is logged. Any other
        // status shows stars and confetti and logs the task as cleared.
        if (taskStatus == null || taskStatus.equals(TaskStatus.Nill)) {
            if (level > 2 && AppConfig.SHOW_HELP_RESULT_VIEW && !sessionType.equals(PractiseMode.Practise)) {
                helpFab.setVisibility(View.VISIBLE);
                setupHelpButton();
            }
            logNewTask(workoutId, level);

        } else {
            showResult();
            logExistingTask(workoutId, level);
        }

        if (isPractise) {
            // The prompt check uses level - 1, the level just before the current one.
            boolean ratingPromptDue = AppConfig.shouldShowRatingPrompt(level - 1, workoutId, activity);
            // The "switch to test" text appears unless practice mode is unlocked and the prompt is
            // also due.
            if (!AppConfig.isPracticeModeUnlocked(activity) || !ratingPromptDue) {
                switchText.setText(getResources().getString(R.string.text_switch_to_test));
                switchText.setVisibility(View.VISIBLE);
            }
        } else {
            setupFeedback(view);
        }

        // Buttons are wired and disabled before the result text is set, so they stay inactive
        // until the delayed enable from onAttach.
        setupButtons();
        try {
            setupResultText();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The recommendation card loads only when the test-mode flag is on.
        if (AppConfig.APPTESTMODE) loadRecommendation(view);
    }


    @Override
    public void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Runs after setupSkillCard because updateSubmitFabVisibility reads the skill card visibility
     * set there.
     */
    private void setupSubmitFab(View view) {

        submitFab = view.findViewById(R.id.submit_fab);
        submitFab.setOnClickListener(v -> shareSkillCard());
        updateSubmitFabVisibility();
    }

    /**
     * Outside practice it loads the card for this workout and level and shows it. In practice it
     * hides the card, which also keeps the share button hidden.
     */
    private void setupSkillCard(View view) {
        skillCard = view.findViewById(R.id.skillDevCard);
        if (skillCard != null && !isPractise) {
            skillCard.load(workoutId, level);
            skillCard.setVisibility(View.VISIBLE);
        } else {
            if (skillCard != null) skillCard.setVisibility(View.GONE);
        }
    }

    /**
     * Outside practice it shows the score card and computes the score through ScoreCalculator from
     * the session points, which must parse as an int. It keeps the result in scoreResult and binds
     * the coin cards that awardCoinsIfEligible fills. In practice the whole card is hidden.
     */
    private void setupScoreCard(View view) {
        View scoreCard = view.findViewById(R.id.score_card);
        if(!isPractise) {
            scoreCard.setVisibility(View.VISIBLE);
            // The score card opens the session's details: the score and each problem answered.
            scoreCard.setOnClickListener(v -> startActivity(new Intent(activity, DialogResultActivity.class).putExtras(getArguments())));
            noCoinsCard = view.findViewById(R.id.noCoins_card);
            coinsCard = view.findViewById(R.id.earn_coins);
            headlineText = view.findViewById(R.id.headline_text_view_message);
            subheadlineText = view.findViewById(R.id.headline_text_view_subtext);
            correctText = view.findViewById(R.id.value_text_view_badge_wins);
            rankText = view.findViewById(R.id.value_text_view_badge_rank);
            coinsText = view.findViewById(R.id.coins_label);
            // This local shadows the field until it is copied into this.scoreResult on the next
            // line.
            ScoreCalculator.ScoreResult scoreResult = new ScoreCalculator(activity, workoutId, level, sessionType,
                    Integer.parseInt(sessionData.getPoints()), isPractise
            ).calculate();
            this.scoreResult=scoreResult;
            if (headlineText!=null) headlineText.setText(scoreResult.headline);
            if (subheadlineText!=null) subheadlineText.setText(scoreResult.subtext);
            if (correctText!=null) correctText.setText(String.valueOf(scoreResult.wins));
            if (rankText!=null) rankText.setText(scoreResult.rank);
        }else{
            scoreCard.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the pager with the session's answers, timeline and statistics, and names each tab from
     * the adapter's title array by position. This assumes sessionData is not null whenever both
     * views exist.
     */
    private void setupTabs(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.resultSummary);

        if (tabLayout != null && viewPager != null ) {
            pagerAdapter = new ResultPagerAdapter(
                    activity,
                    sessionData.getAnswers(),
                    sessionData.getTimeline(),
                    sessionData.getStatistics(),
                    sessionType
            );
            viewPager.setAdapter(pagerAdapter);

            // ---- Link the tabs with the pager ----
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                tab.setText(ResultPagerAdapter.getTabTitles(activity)[position]);
            }).attach();

            // Starts on the first tab.
            viewPager.setCurrentItem(0);

            // ---- Switch pages on tab selection ----
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override public void onTabUnselected(TabLayout.Tab tab) {}
                @Override public void onTabReselected(TabLayout.Tab tab) {}
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Also moves the pager when a tab is selected, on top of the mediator that
                    // already links them.
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });


        }
    }

    /**
     * Both Cleared and Unlocked count as a finished level for coin rewards.
     */
    private boolean isCleared(){
        return taskStatus == TaskStatus.Cleared || taskStatus == TaskStatus.Unlocked;
    }

    /**
     * Asks ChapterRepository whether this workout level is unlocked; this decides the locked
     * message and the flag set by the Next button.
     */
    private boolean isLevelUnlocked() {
        return ChapterRepository.isLevelUnlocked(workoutId,level);
    }

    /**
     * When feedback is disabled the card is made INVISIBLE, so it keeps its space in the layout.
     * Otherwise the stored like or dislike for this chapter and level is read through a
     * FavoritesViewModel scoped to this fragment, and taps are passed to submitFeedback.
     */
    private void setupFeedback(View view) {
        final View feedbackView = view.findViewById(R.id.feedbackCard);

        if (!AppConfig.feedbackEnabled) {
            if (feedbackView != null) {
               feedbackView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // 1) Build factory
        FavoritesViewModelFactory factory = new FavoritesViewModelFactory(
                activity.getApplication(),
                UserIdProvider.getUserId(activity),                               // userId
                AppConfig.getWorkoutCategory(activity).getValue()          // current difficulty setting
        );

        // 2) Create ViewModel
        viewModel = new ViewModelProvider(this, factory).get(FavoritesViewModel.class);

        // 3) Bind the stored feedback
        FeedbackView fb = new FeedbackView(activity, view.findViewById(R.id.feedbackContainer));
        // The chapter key and level together identify which stored feedback to show and update.
        String chapterKey = ChapterRepository.getChapter(workoutId, activity)
                .getKey();

        fb.bindFeedback(viewModel.getFeedback(chapterKey, level));

        // 4) Wire up user taps
        fb.setOnFeedbackListener(isLiked -> submitFeedback(view, isLiked));
    }

    /**
     * Only a visible skill card can be shared; otherwise a toast explains that it is unavailable.
     * The share work is posted to the main looper, so the loading state set just before it can be
     * drawn first. The finally block restores the button whether sharing succeeds or throws.
     */
    private void shareSkillCard() {
        if (skillCard != null && skillCard.getVisibility() == View.VISIBLE) {
            setShareLoading(true);
            String workoutTitle = ChapterRepository.getWorkoutName(workoutId, getContext());

            // Run on the main thread after the loading state is set
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    ShareHelper.prepare(getContext());
                    ShareHelper.shareCard(getContext(), skillCard, workoutTitle, level);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getString(R.string.share_failed),
                            Toast.LENGTH_SHORT).show();
                } finally {
                    setShareLoading(false);
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.skill_card_not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While loading, the share button shows "Preparing...", drops its icon, is disabled and
     * shrinks to 95% over 500 ms. When done, it clears the text, restores the share icon, enables
     * itself and resets its scale to 1.
     */
    private void setShareLoading(boolean loading) {
        if (submitFab != null) {
            if (loading) {
                submitFab.setText("Preparing...");
                submitFab.setIcon(null);
                submitFab.setEnabled(false);
                submitFab.animate().scaleX(0.95f).scaleY(0.95f).setDuration(500).start();
            } else {
                submitFab.setText("");
                submitFab.setIcon(androidx.core.content.ContextCompat.getDrawable(getContext(),
                        R.drawable.button_share_icon));
                submitFab.setEnabled(true);
                submitFab.clearAnimation();
                submitFab.setScaleX(1f);
                submitFab.setScaleY(1f);
            }
        }
    }
    /**
     * Saves the choice under the same chapter key and level that setupFeedback read, then confirms
     * it with a short Snackbar on the feedback container.
     */
    private void submitFeedback(View parent, boolean isLiked) {
        // 1) Store the feedback
        String chapterKey = ChapterRepository.getChapter(workoutId, activity)
                .getKey();

        viewModel.setFeedback(chapterKey, level, isLiked);

        // 2) Show a Snackbar confirming the action
        String feedbackText = isLiked
                ? getString(R.string.feedback_liked)
                : getString(R.string.feedback_disliked);

        Snackbar.make(
                parent.findViewById(R.id.feedbackContainer),
                feedbackText,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    /**
     * The share button needs three things: a level above 10, a status of exactly Cleared (Unlocked
     * does not count), and a visible skill card. For example, level 12, Cleared and not practice
     * shows it, growing from scale 0 to 1 with an overshoot after a 500 ms delay.
     */
    private void updateSubmitFabVisibility() {
        boolean shouldShow = level > 10;
        boolean levelCleared=taskStatus!=null && taskStatus.equals(TaskStatus.Cleared);
        boolean skillCardVisible = skillCard != null && skillCard.getVisibility() == View.VISIBLE;

        if (shouldShow && levelCleared && skillCardVisible) {
            submitFab.setVisibility(View.VISIBLE);

            // Entrance animation
            submitFab.setScaleX(0f);
            submitFab.setScaleY(0f);
            submitFab.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setStartDelay(500)
                    .setInterpolator(new OvershootInterpolator())
                    .start();

        } else {
            submitFab.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shown only for new attempts above level 2; a tap opens the support email.
     */
    private void setupHelpButton() {
        helpFab.setOnClickListener(view -> sendSupportEmail());
    }

    /**
     * Waits 500 ms so the view has its size, since the burst is centred using its width and
     * height. Then it fires 750 small rectangles in the three colours in every direction. Failures
     * are printed rather than thrown.
     */
    private void showConfetti() {
        try {
            int colorYellow = activity.getResources().getColor(R.color.md_yellow_500);
            int colorGreen = activity.getResources().getColor(R.color.md_green_500);
            int colorBlue = activity.getResources().getColor(R.color.md_blue_500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        //Explosion based on a ViewGroup, uses view's center
                        confettiView.build().addColors(colorBlue, colorYellow, colorGreen)
                                .setDirection(0, 359).setSpeed(1f, 10f).setFadeOutEnabled(true)
                                .setTimeToLive(250L).addShapes(nl.dionsegijn.konfetti.models.Shape.RECT)
                                .addSizes(new nl.dionsegijn.konfetti.models.Size(3, 1f))
                                .setPosition(confettiView.getX() + confettiView.getWidth() / 2, confettiView.getY() + confettiView.getHeight() / 2)
                                .burst(750);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the subtitle, info line and main value for each mode, then calls updateStats, which is
     * also where the session is saved. In Practise the question count comes from the stored
     * setting (default 20), or from the answer count when the level has a fixed set of questions.
     * Nothing happens when there were no arguments.
     */
    private void setupResultText() throws JSONException {
        if (arguments != null) {
            if(isPractise) sessionType = PractiseMode.Practise;
            switch (sessionType) {
                case Practise:
                    subtitleText.setText(R.string.text_practice);
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("PracticeModeSettings", Context.MODE_PRIVATE);
                    int questionCount = sharedPreferences.getInt("noOfProblems", 20);
                    if (ChapterRepository.hasFixedQuestions(requireContext(), level, workoutId))
                        questionCount = sessionData.getAnswers().size();
                    infoText.setText(getString(R.string.text_max_questions, String.valueOf(questionCount)));
                    valueText.setText(Integer.toString(sessionData.getCorrectCount()));
                    practiceText.setText(R.string.text_practice_correct);
                    updateStats(PractiseMode.Practise);
                    break;
                case NoOfCorrect:
                    titleText.setText(getTitle(level));
                    subtitleText.setText(getDescription(level));
                    // The total shown is correct plus wrong, for example 7 + 3 = 10.
                    infoText.setText(getString(R.string.text_max_questions_total, String.valueOf(sessionData.getCorrectCount() + sessionData.getWrongCount())));
                    valueText.setText(Integer.toString(sessionData.getCorrectCount()));
                    updateStats(PractiseMode.NoOfCorrect);
                    break;
                case MaximumPoints:
                    titleText.setText(getTitle(level));
                    subtitleText.setText(getDescription(level));
                    infoText.setText(getString(R.string.text_maximum_points, String.valueOf(arguments.getInt("MaximumPoints"))));
                    valueText.setText(sessionData.getTimeTaken() + "s");
                    updateStats(PractiseMode.MaximumPoints);
                    break;
                case LastQuestions:
                    titleText.setText(getTitle(level));
                    subtitleText.setText(getDescription(level));
                    infoText.setText(R.string.text_time_taken);
                    valueText.setText(Integer.toString(sessionData.getCorrectCount()));
                    updateStats(PractiseMode.LastQuestions);
                    break;
                case LastTime:
                    titleText.setText(getTitle(level));
                    subtitleText.setText(getDescription(level));
                    infoText.setText(R.string.text_maximum_questions);
                    valueText.setText(sessionData.getTimeTaken() + "s");
                    updateStats(PractiseMode.LastTime);
                    break;
                case CountDown:
                    titleText.setText(R.string.title_blitz);
                    subtitleText.setText(getDescription(level));
                    // The countdown length comes from the "countDownTime" argument as a long.
                    infoText.setText(getString(R.string.text_count_down, String.valueOf(arguments.getLong("countDownTime"))));
                    valueText.setText(sessionData.getPoints());
                    updateStats(PractiseMode.CountDown);
                    break;
                default:
                    updateStats(sessionType);
                    break;
            }
        }
    }

    /**
     * The count modes fill the correct and wrong cards and show accuracy as the percentage.
     * LastQuestions and LastTime hide both count cards and show the completion percentage. Both
     * use one decimal in the default locale, so 87.456 becomes "87.5%". Any other mode sets no
     * text but can still save.
     */
    private void updateStats(PractiseMode type) {

        switch (type) {
            case MaximumPoints:
            case NoOfCorrect:
            case CountDown:
            case Practise:
                countText.setText(Integer.toString(sessionData.getCorrectCount()));
                if(type.equals(PractiseMode.Practise)) practiceText.setText(R.string.text_practice_correct);
                secondaryCountText.setText(Integer.toString(sessionData.getWrongCount()));
                percentLabel.setText(R.string.text_score);
                percentText.setText(String.format("%.01f", sessionData.getAccuracy()) + "%");
                detailText.setText(sessionData.getDetailText());
                summaryText.setText(sessionData.getSummaryText());
                extraText.setText(sessionData.getExtraText());
                break;
            case LastQuestions:
            case LastTime:
                firstCard.setVisibility(View.GONE);
                secondCard.setVisibility(View.GONE);
                detailText.setText(sessionData.getDetailText());
                summaryText.setText(sessionData.getSummaryText());
                percentText.setText(String.format("%.01f", sessionData.getCompletionPercent()) + "%");
                extraText.setText(sessionData.getExtraText());
                break;
            default:
                break;
        }

        // Save the session history once
        if (AppConfig.SAVE_PROGRESS_V2 && !isPractise && !dataSaved) {
            saveSession(TaskMode.TASK_MODE.getValue());
        }
    }
    /**
     * Inserts one SessionRecord for this user, mode, difficulty, chapter, level and the current
     * time. It then inserts one AnswerEntity per answer with a non-null value, each holding
     * record.id as read after insertRecords. Null answers are skipped, and the answer batch is
     * written only when it is not empty. Both writes run on the calling thread.
     */
    private void saveSession(int mode) {
        DifficultyLevel level = AppConfig.getWorkoutCategory(activity);
        String userId= UserIdProvider.getUserId(activity);
        SessionRecord record = SessionRecord.create(
                userId,
                mode,
                level.getValue(),
                ChapterRepository.getChapter(workoutId, activity).getKey(),
                this.level,
                sessionData,
                Calendar.getInstance().getTime()
        );

        AppDatabase db = AppDatabase.getInstance(activity);
        db.getCoinTransactionDao().insertRecords(record);
        List<AnswerEntity> answers = new ArrayList<>();
        for (Answer answer : sessionData.getAnswers()) {
            if (answer != null && answer.getAnswer() != null) {
                answers.add(AnswerEntity.create(
                        record.id,
                        userId,
                        level.getValue(),
                        answer.getQuestion(),
                        answer.getAnswer().toString(),
                        answer.getCorrectAnswer(),
                        answer.getTimeTaken(),
                        answer.isCorrect()
                ));
            }
        }
        if (!answers.isEmpty())
            db.getCoinTransactionDao().insertAnswers(answers);
        dataSaved = true;
    }

    /**
     * Each main button ignores taps while disabled and disables all three before calling the
     * listener, so one enable period sends at most one action. The switch text and switch layout
     * are not gated this way.
     */
    private void setupButtons() {
        setButtonsEnabled(false); // Disable initially

        // Next button logic
        nextButton.setOnClickListener(v -> {
            if (!nextButton.isEnabled()) return;
            
            performHaptic(v);
            animatePress(nextButton);
            resultAction = ResultAction.Ok;
            if(taskStatus!=null) {
                // Sets AppConfig.initialized only when the status is Unlocked and the repository
                // reports the level unlocked.
                if(taskStatus.equals(TaskStatus.Unlocked) && isLevelUnlocked()){
                    AppConfig.initialized = true;
                }
            }
            setButtonsEnabled(false);
            listener.onResult(resultAction);
        });

        // Home button logic
        homeButton.setOnClickListener(v -> {
            if (!homeButton.isEnabled()) return;

            performHaptic(v);
            animatePress(homeButton);
            resultAction = ResultAction.Home;
            setButtonsEnabled(false);
            listener.onResult(resultAction);
        });

        // Play Again button logic
        playAgainButton.setOnClickListener(v -> {
            if (!playAgainButton.isEnabled()) return;

            performHaptic(v);
            animatePress(playAgainButton);
            resultAction = ResultAction.PlayAgain;
            setButtonsEnabled(false);
            listener.onResult(resultAction);
        });

        switchText.setOnClickListener(view -> {
            // The switch text sends EndTest after a test and Switch after practice.
            resultAction = ResultAction.EndTest;
            if (isPractise) {
                resultAction = ResultAction.Switch;
            }
            listener.onResult(resultAction);
        });

        if (switchLayout != null) {
            switchLayout.setOnClickListener(view -> {
                resultAction = ResultAction.Switch;
                Toast.makeText(getActivity(), getResources().getString(R.string.text_recommended_session), Toast.LENGTH_LONG).show();
                listener.onResult(resultAction);
            });
        }

    }

    /**
     * Shrinks the view to 92% over 100 ms, then grows it back to full size over 150 ms.
     */
    private void animatePress(View v) {
        v.animate()
                .scaleX(0.92f)
                .scaleY(0.92f)
                .setDuration(100)
                .withEndAction(() ->
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(150)
                                .start()
                )
                .start();
    }

    /**
     * Null checks allow this to be called before the views are bound.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (nextButton != null) nextButton.setEnabled(enabled);
        if (homeButton != null) homeButton.setEnabled(enabled);
        if (playAgainButton != null) playAgainButton.setEnabled(enabled);
    }

    private void performHaptic(View v) {
        v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Opens the coin reward dialog for a reward already worked out by awardCoinsIfEligible; its
     * dismiss callback does nothing.
     */
    private void awardCoins(CoinManager.CoinReward result, String chapterId,int level) {
        new CoinRewardDialog.CoinRewardBuilder(requireContext())
                .setReward(result)
                .setChapterId(chapterId)
                .setLevel(level)
                .setOnDismiss(() -> {})
                .show();
    }

    /**
     * Skips practice, missing data, and statuses other than Cleared or Unlocked. The session
     * counts as a high score when no earlier stored score is above 0. Accuracy is cut to an int,
     * so 87.9 becomes 87. A positive reward shows the coin card, and tapping it opens the dialog.
     * Otherwise the no-coins card is shown.
     */
    private void awardCoinsIfEligible() {
        if (sessionData == null || isPractise) {
             Log.e("ResultView", "SessionSummary is null, cannot award coins");
            return;
        }
        if(!isCleared()) return;
        // Session points are passed as the question count and must parse as an int.
        int questions = Integer.parseInt(sessionData.getPoints());
        int maxScore=getMaxScore();
        boolean isHighScore = maxScore==0;
        PractiseMode mode = this.sessionType;
        int accuracyPercent = (int) sessionData.getAccuracy();
        boolean isEmpty=isSessionEmpty();
        int stars=arguments.getInt("numberOfStars");
        int streak = getStreak();
        String chapterId=ChapterRepository.getChapter(workoutId, activity).getKey();
        int level=this.level;
        CoinManager.CoinReward reward = coinManager.calculateReward(
                isHighScore, questions,  maxScore,  mode,  accuracyPercent,stars,  isEmpty,  streak,  workoutId,  level
        );
        int coins=reward.amount;
        if( coins > 0) {
            coinsText.setText(String.format("%d", coins));
            noCoinsCard.setVisibility(View.GONE);
            coinsCard.setVisibility(View.VISIBLE);
            coinsCard.setOnClickListener(view -> {
                awardCoins(reward, chapterId,level);
            });
        }else {
            noCoinsCard.setVisibility(View.VISIBLE);
            coinsCard.setVisibility(View.GONE);
        }

    }


    /**
     * True when no earlier session was stored for this key, which means this is the first recorded
     * session.
     */
    private boolean isSessionEmpty() {
        return sessionRecords == null || sessionRecords.isEmpty();
    }

    /**
     * Any exception from StreakManager is logged and treated as a streak of 0.
     */
    private int getStreak() {
        try {
            return StreakManager.getInstance(requireContext())
                    .getCurrentStreak();
        } catch (Exception e) {
             Log.e("ResultView", "Error getting streak", e);
            return 0;
        }
    }

    /**
     * Builds a plain-text report with the API level, Android release, app version, workout name,
     * difficulty value and the title and subtitle on screen. It opens that report as a mailto
     * message. If no app can handle the intent, the exception is printed and nothing else happens.
     */
    private void sendSupportEmail() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        
        String workoutTitle = ChapterRepository.getWorkoutName(workoutId, activity);
        DifficultyLevel level= AppConfig.getWorkoutCategory(activity);
        StringBuilder builder = new StringBuilder()
            .append("----------------------------\n")
            .append("App Information\n")
            .append("----------------------------\n")
            .append("API Level: ").append(Build.VERSION.SDK_INT).append("\n")
            .append("OS Version: Android ").append(Build.VERSION.RELEASE).append("\n")
              .append("App Version: ").append("2.7.4.1").append("\n")
            .append("Workout: ").append(workoutTitle).append(", Mode: ").append(level.getValue()).append("\n")
            .append(titleText.getText()).append(" : ").append(subtitleText.getText()).append("\n")
            .append("----------------------------\n");
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:support@company.example?subject=Help with Workout&body=" + builder.toString() + "\n"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the result block. When the level is still locked it replaces the message and hides the
     * icon. It picks the star image for 1 to 3 stars, so any other count keeps the layout's
     * default, and then fires the confetti.
     */
    private void showResult() {
        feedbackLayout.setVisibility(View.VISIBLE);
        if (!isLevelUnlocked()) {
            messageText.setText(getResources().getString(R.string.text_level_locked) + " " + ChapterRepository.getWorkoutName(workoutId, activity) + ".");
            iconText.setVisibility(View.GONE);
        }
        starsLayout.setVisibility(View.VISIBLE);
        int stars = arguments.getInt("numberOfStars");
        if (stars == 1) starsImage.setImageResource(R.drawable.stars1);
        if (stars == 2) starsImage.setImageResource(R.drawable.stars2);
        if (stars == 3) starsImage.setImageResource(R.drawable.stars3);
        showConfetti();
    }
    /**
     * Reports a cleared task with its chapter key, level, score, time and answer count. Any
     * exception, including one from computeScore, is logged and sent to Crashlytics instead of
     * being thrown.
     */
    public void logExistingTask(int workoutId, int level) {
        EventLogger eventLogger = new EventLogger(activity);
        try {
            long score=computeScore();
            eventLogger.logTaskCleared(ChapterRepository.getChapter(workoutId, activity).getKey(),level,score, sessionData.getTimeTaken(),sessionData.getAnswers().size());
        } catch (Exception e) {
            Log.e(TAG, "An error occurred", e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e); // Log to Crashlytics

        }
    }
    /**
     * Same reporting as logExistingTask but for a new attempt, with the same catch-and-record
     * handling.
     */
    public void logNewTask(int workoutId, int level) {
        EventLogger eventLogger = new EventLogger(activity);
        try {
            long score=computeScore();
            eventLogger.logTaskAttempt(ChapterRepository.getChapter(workoutId, activity).getKey(),level,score, sessionData.getTimeTaken(),sessionData.getAnswers().size());
        } catch (Exception e) {
            Log.e(TAG, "An error occurred", e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e); // Log to Crashlytics

        }
    }
    /**
     * Outside practice it loads the recommendation on a single background thread and posts the
     * result to the main thread. A non-empty message shows the card, and the switch layout appears
     * only when the recommendation asks for it. shutdown after execute lets the queued task
     * finish. The last argument tells the loader whether this is a new attempt.
     */
    private void loadRecommendation(View view) {
        CardView recommendationCard=view.findViewById(R.id.recommendation);
        TextView recommendationText = view.findViewById(R.id.recommendationText);
        switchLayout = view.findViewById(R.id.switchLayout);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if(!isPractise){
            DifficultyLevel difficultyLevel=AppConfig.getWorkoutCategory(activity);
            executor.execute(() -> {
                RecommendationLoader loader = new RecommendationLoader(activity);
                Recommendation rec = loader.load(
                        sessionType,
                        difficultyLevel.getValue(),
                        TaskMode.TASK_MODE.getValue(),
                        workoutId,
                        level,
                        taskStatus==null || taskStatus.equals(TaskStatus.Nill)
                );

                mainHandler.post(() -> {
                    if(rec != null && !rec.getMessage().trim().isEmpty()) {
                        recommendationCard.setVisibility(View.VISIBLE);
                        recommendationText.setText(rec.getMessage());
                        if(rec.showSwitch()){
                            switchLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        recommendationCard.setVisibility(View.GONE);
                    }

                });
            });
            executor.shutdown();
        }
    }

    private void maybeRequestReview(View view) {
        // Each check below ends the attempt early: Unlocked status with resultReviewEnabled on, an
        // attached context, the Play Store installed, RatePrompt.shouldShowPrompt, and then
        // maybeShowPrompt. The floating heart appears only in the remind-later case.
        if (!AppConfig.resultReviewEnabled || (taskStatus == null || !taskStatus.equals(TaskStatus.Unlocked))) {
            return;
        }

        Context context = getContext();
        if (context == null) {
               Log.w(TAG, "Fragment not attached, skipping review request");
            return;
        }

        // Only show rating prompt if Play Store app is installed
        if (!AppConfig.isPlayStoreInstalled(context)) {
            return;
        }

        if (!RatePrompt.shouldShowPrompt(context)) {
            return;
        }

        RatePrompt prompt = new RatePrompt(context);
        boolean shouldReshow = prompt.maybeShowPrompt();
        if (!shouldReshow) {
            return;
        }
        if (prompt.isRemindLater(context)) {
            RelativeLayout rootLayout = view.findViewById(R.id.rootLayout);
            if (rootLayout != null) {
                FloatingHeartButton floatingHeart = new FloatingHeartButton(context, rootLayout);
                floatingHeart.show();
            }
        }
    }

    /**
     * Gives the clicked view the ripple background drawable.
     */
    @Override
    public void onClick(View view) {
        view.setBackgroundResource(R.drawable.material_ripple_background);
    }
}
