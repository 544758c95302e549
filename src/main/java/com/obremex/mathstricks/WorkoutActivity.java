/*
 * Shows one level of a chapter. The screen holds its title, subtitle and description from
 * ChapterRepository, an auto-sliding tutor pager for the level's group, and buttons for timed task
 * mode, practice mode and a tutorial. onCreate reads the chapter and level from the extras. It
 * then finds views, stores the level in AppConfig, fills content, wires the buttons, sets up
 * favorites and the ad, and on the first visit shows a two-step showcase. The mode buttons add
 * keys to the extras bundle, forward it to the next screen and finish. Back returns to favorites
 * or to the chapter list, depending on how the screen was reached.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;
import app.core.UsageTimer;
import app.ui.TabsPagerAdapter;
import app.ratingprompt.AdUnitIds;
import app.ratingprompt.ChapterRepository;
import app.ratingprompt.UserIdProvider;

import com.google.android.gms.ads.AdView;

import data.TutorLoader;

import cards.FeedbackView;

import factories.FavoritesViewModelFactory;

import app.analytics.EventLogger;

import viewmodel.FavoritesViewModel;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.snackbar.Snackbar;

public class WorkoutActivity extends BaseActivity {

    private CardView infoCard;
    private TextView tutorButton, subtitleText, titleText, descriptionText, taskModeButton, practiceButton;
    private ImageView taskLockIcon;
    private ViewPager viewPager;
    /**
     * Reposts itself through handler after each slide, so it keeps running until onDestroy removes
     * it.
     */
    private Runnable slideRunnable = null;
    private final Handler handler = new Handler();
    private UsageTimer sessionTracker;
    /**
     * The bundle read in onCreate. The mode buttons add isPractise and IS_FROM_FAVORITES to it
     * before passing it on, so they expect the screen to have been launched with extras.
     */
    private Bundle arguments;
    private int chapterId;
    private int level;
    private boolean isFromFavorites;
    private FavoritesViewModel favoritesViewModel;

    private void openTutorial() {
        logEvent("GroupInfo");
        int levelsPerGroup = ChapterRepository.getTasksPerLevel(chapterId);
        Intent intent = new Intent(activityContext, LearnTricksActivity.class);
        Bundle extras = new Bundle();
        // Keyed by the chapter_track_key string resource, the same key onCreate reads the chapter
        // id from.
        extras.putInt(activityContext.getString(R.string.chapter_track_key), chapterId);
        // Group index is (level-1)/levelsPerGroup+1. With 5 per group, levels 1 to 5 give 1 and
        // level 7 gives 2. A value of 0 from getTasksPerLevel would divide by zero.
        extras.putInt("headerPos", (level-1)/levelsPerGroup+1);
        extras.putBoolean("tutorMode", true);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Shows a showcase on the task button. Its listener's hide callback chains a second one on the
     * practice button.
     */
    private void showShowcase(){
        ShowcaseView sv = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(taskModeButton))
                .setContentText(R.string.showcase_practice_description)
                .setContentTitle(R.string.label_dismiss_1)
                .setStyle(R.style.ShowcaseView)
                .build();
        sv.setTitleTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        sv.setDetailTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewDidHide(ShowcaseView view) {
                (new ShowcaseView.Builder(WorkoutActivity.this))
                        .setTarget(new ViewTarget(practiceButton))
                        .setContentText(R.string.showcase_continue_text)
                        .setContentTitle(R.string.label_dismiss_2)
                        .setStyle(R.style.ShowcaseView)
                        .build().show();
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {}

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {}

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {}

        });
        sv.show();

        // Stored as soon as the first showcase appears, not when the tour is dismissed, so leaving
        // partway through still suppresses it next time.
        SharedPreferences ref = activityContext.getSharedPreferences("ShowCasePref", MODE_PRIVATE);
        SharedPreferences.Editor editor = ref.edit();
        editor.putBoolean("isWorkoutModeViewed", true);
        editor.apply();
    }


    private String getTitleText(){
        return  ChapterRepository.getTitle(chapterId, level, activityContext);
    }

    private String getDescriptionText(){
        return ChapterRepository.getDescription(chapterId, level, activityContext);
    }

    private String getSubtitleText(){
        return ChapterRepository.getSubtitle(chapterId, level, activityContext);
    }

    /**
     * Resets AppConfig.initialized and stores the zero-based level as text, so level 4 becomes
     * "3".
     */
    private void saveLastLevel() {
        AppConfig.initialized = false;
        AppConfig.LEVELRANGE = (level - 1) + "";
    }


    private void setupClickListeners() {
        // Computed once from the zero-based level and captured by the task listener, so the lock
        // does not change until the activity is recreated.
        final boolean locked = AppConfig.shouldShowRatingPrompt(level - 1, chapterId, activityContext);
        // The lock icon appears only when practice mode is unlocked and the task is locked. In
        // every other case it is hidden.
        if(AppConfig.isPracticeModeUnlocked(activityContext)){
            if(locked)
                taskLockIcon.setVisibility(View.VISIBLE);
            else
                taskLockIcon.setVisibility(View.GONE);
        }else{
            taskLockIcon.setVisibility(View.GONE);
        }

        taskModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!locked){
                    logEvent("TaskMode");
                    // The timed task opens after a 3-2-1 countdown, which passes these extras on.
                    Intent intent = new Intent(getApplicationContext(), CountDownActivity.class);
                    // isPractise false marks the timed run. The practice button sets the same key
                    // to true.
                    arguments.putBoolean("isPractise", false);
                    arguments.putBoolean("IS_FROM_FAVORITES", isFromFavorites);
                    intent.putExtras(arguments);
                    logTaskStart(chapterId, level);
                    startActivity(intent);
                    // Both mode buttons finish this activity, so back from the next screen does
                    // not return here.
                    finish();
                }else{
                    Toast.makeText(activityContext, "Task Mode is locked. To unlock please clear the previous task. You can however access the Practice Mode.", Toast.LENGTH_LONG).show();
                }
            }
        });

        practiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("PracticeMode");
                Intent intent = new Intent(getApplicationContext(), ArithmeticPractise.class);
                arguments.putBoolean("isPractise", true);
                arguments.putBoolean("IS_FROM_FAVORITES", isFromFavorites);
                intent.putExtras(arguments);
                startActivity(intent);
                finish();
            }
        });

        // The tutorial button, subtitle and pager are optional in the layout and are null-checked
        // before use.
        if (tutorButton != null) {
            tutorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTutorial();
                }
            });
        }
    }

    private void populateContent() {
        if (subtitleText != null) subtitleText.setText(getSubtitleText());
        titleText.setText(getTitleText());
        descriptionText.setText(getDescriptionText());

        if (viewPager != null)
            setupSlider();
    }

    private void setupSlider() {
        int levelsPerGroup = ChapterRepository.getTasksPerLevel(chapterId);
        // Same grouping as openTutorial: with 4 levels per group, level 5 falls in group 2.
        int groupId = (level-1)/levelsPerGroup + 1;
        TutorLoader dataProvider = new TutorLoader(this, chapterId, groupId);
        // Setup Slider
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), dataProvider.getItems() );
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(150);
        // The slide count comes from the adapter, so the wrap-around point follows the number of
        // tutor items.
        startAutoSlide(adapter.getCount());
    }

    private void findViews() {
        infoCard = findViewById(R.id.infoCard1);
        taskModeButton = findViewById(R.id.workoutTextView);
        practiceButton = findViewById(R.id.practiseBtn);
        subtitleText = findViewById(R.id.subtitle);
        titleText = findViewById(R.id.description);
        tutorButton = findViewById(R.id.tutor_button);
        descriptionText = findViewById(R.id.description_text);
        // Lets a long description scroll inside its TextView.
        descriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        taskLockIcon = findViewById(R.id.taskLockIcon);
        viewPager = findViewById(R.id.pager);
    }

    private void setupBannerAd() {
        // Gated by the same AppConfig.shouldShowAds check as BaseActivity.showAdFallback, but this
        // one uses ad_container2.
        if(!AppConfig.shouldShowAds(this)) return;
        adContainer = findViewById(R.id.ad_container2);
        adContainer.setVisibility(View.VISIBLE);

        if(AppConfig.isAdFree(activityContext) && !AppConfig.isRtl(this)){
            AppConfig.loadNativeAd(WorkoutActivity.this, getString(R.string.ad_id_workout_footer),1);
        }else {

            adView = new AdView(this);
            adView.setAdUnitId(
                    AdUnitIds.getAdUnitId(this, AdUnitIds.AdUnitType.PRACTICE_FOOTER)
            );

            // The container is emptied before the new banner goes in. The banner is kept in the
            // inherited adView, so BaseActivity pauses, resumes and destroys it.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            BaseActivity.loadBannerAd(adView,this,"WorkoutActivity");
        }
    }

    private void setupFavoritesButton() {

        View favoritesBtn = findViewById(R.id.fav_btn);

        // When feedback is off, the button is hidden but keeps its space. favoritesViewModel
        // then stays null, and no toggle listener is set.
        if (!AppConfig.feedbackEnabled) {
            if (favoritesBtn != null) {
                favoritesBtn.setVisibility(View.INVISIBLE);
            }
            return;
        }

        FeedbackView favorite = new FeedbackView(this, findViewById(R.id.main_content));

        // The factory carries the user id and the workout category. ViewModelProvider reuses an
        // existing FavoritesViewModel for this activity, so those arguments only matter when it is
        // first created.
        FavoritesViewModelFactory factory =
                new FavoritesViewModelFactory(getApplication(), UserIdProvider.getUserId(this), AppConfig.getWorkoutCategory(this).getValue());

        favoritesViewModel = new ViewModelProvider(this, factory).get(FavoritesViewModel.class);

        // The chapter's string id, not its numeric index, keys feedback here and in toggleFavorite
        // and logTaskStart.
        String chapterKey =
                ChapterRepository.getChapter(chapterId, this).getId();

        favorite.bindFeedback(
                favoritesViewModel.getFeedback(chapterKey, level)
        );

        // Set only when feedback is enabled, so toggleFavorite is reached only after
        // favoritesViewModel is assigned.
        favorite.setOnFeedbackListener(value -> toggleFavorite(value));
    }


    private void startAutoSlide(final int slideCount) {
        // The first move comes after 2000 ms, then one every 3000 ms. With 3 slides the order runs
        // 0, 1, 2, 0, wrapping when nextItem reaches slideCount.
        int slideTimeOut = 2000;
        slideRunnable =  new Runnable() {
            @Override
            public void run() {
                int nextItem = viewPager.getCurrentItem() + 1;
                if (nextItem >= slideCount)
                    nextItem = 0;
                viewPager.setCurrentItem(nextItem);
                handler.postDelayed(slideRunnable, 3000);
            }
        };
        handler.postDelayed(slideRunnable, slideTimeOut);
    }

    private void toggleFavorite(boolean value) {
        String chapterKey =
                ChapterRepository.getChapter(chapterId, this).getId();

        favoritesViewModel.setFeedback(chapterKey, level, value);

        // Confirms the change in a Snackbar over main_content, using the added or removed string.
        String message = value ? getString(R.string.toast_favorites_added) : getString(R.string.toast_favorites_removed);

        Snackbar.make(findViewById(R.id.main_content), message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // When reached from favorites, back opens MainActivity with SHOW_FAVORITES in a new task.
        // Otherwise it opens the chapter list for this chapter. Both paths finish this screen.
        if(isFromFavorites){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("SHOW_FAVORITES", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, ChapterStickyListActivity.class);
            Bundle extras = new Bundle();
            extras.putInt(activityContext.getString(R.string.chapter_track_key), chapterId);
            intent.putExtras(extras);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);
        // activityContext is set by super.onCreate, so it can be used from here on.
        sessionTracker = new UsageTimer(activityContext);

        Bundle extras = getIntent().getExtras();
        arguments = extras;
        if (extras != null) {
            chapterId = extras.getInt(activityContext.getString(R.string.chapter_track_key));
            level = extras.getInt("level");
            // Read from the intent directly. Without extras, chapterId and level stay 0.
            isFromFavorites = getIntent().getBooleanExtra("IS_FROM_FAVORITES", false);
        }

        // findViews must come first, because the content, the listeners and the ad all use the
        // views it fills.
        findViews();
        saveLastLevel();
        populateContent();
        setupClickListeners();
        setupFavoritesButton();
        setupBannerAd();

        SharedPreferences mpref = activityContext.getSharedPreferences("ShowCasePref", MODE_PRIVATE);
        boolean isWorkoutModeViewed = mpref.getBoolean("isWorkoutModeViewed", false);
        // Shown only until the flag is stored in showShowcase.
        if(!isWorkoutModeViewed)
            showShowcase();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting slide loop so it no longer drives the pager after destruction.
        if (slideRunnable != null)
            handler.removeCallbacks(slideRunnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The usage timer runs only between onResume and onPause.
        sessionTracker.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionTracker.start();
    }

    public void logTaskStart(int chapterId, int level){
        // A new EventLogger for each call records the start under the chapter's string id and the
        // level.
        EventLogger logger = new EventLogger(activityContext);
        String chapterKey = ChapterRepository.getChapter(chapterId, activityContext).getId();
        logger.logStart(chapterKey, level);
    }

    public void logEvent(String eventName){
        // Any failure building or sending the click event is printed and dropped, so the button
        // handlers carry on.
        try{
            AppConfig.logClickEvent(activityContext,"mtw_workout_dialog", eventName, ChapterRepository.getChapterName(chapterId, activityContext), String.valueOf(level));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
