/*
 * Shows the result screen after a round of the arrange game and lets the player retry, go to the
 * next level or return to level selection. The static start helper packs the result, level and
 * move counts into the Intent, and readIntent unpacks them; with no GameResult the activity
 * finishes before anything is shown. onCreate then creates the ProgressStore, fills the header,
 * stars, stats and buttons, wires the buttons and calls showAdFallback, in that order. Half a
 * second later it plays confetti sized to the star count. The retry and next buttons start
 * ArrangeGameActivity with the same Intent keys, and the star animators are cancelled in
 * onDestroy.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;

import model.GameResult;
import progress.ProgressStore;
import model.GameCategory;
import model.LevelProgress;
import util.Efficiency;
import util.LevelInfo;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import java.util.ArrayList;
import java.util.List;

public class ArrangeGameCompletionActivity extends BaseActivity {
    /** The stars' endless pulses, cancelled with the screen. */
    private final List<ObjectAnimator> starPulses = new ArrayList<>();
    /**
     * Keys shared by start() and readIntent(); restartLevel and saveAndGoNext reuse the level and
     * game-id keys for the game screen, which ArrangeGameSetupActivity also writes as the literals
     * "level" and "game_id".
     */
    private static final String EXTRA_LEVEL            = "level";
    private static final String EXTRA_GAME_RESULT      = "GAME_RESULT";
    private static final String EXTRA_LEVEL_NAME       = "level_name";
    private static final String EXTRA_GAME_ID          = "game_id";
    private static final String EXTRA_TOTAL_MOVES      = "total_moves";
    private static final String EXTRA_OPTIMAL_MOVES    = "optimal_moves";

    /**
     * Highest level number: a win at or above it shows the all-levels-done text instead of a next
     * level, and saveAndGoNext does nothing.
     */
    private static final int GAME_LEVELS = 35;

    private LinearLayout rootLayout;
    private TextView     iconText;
    private TextView     firstStarText;
    private TextView     secondStarText;
    private TextView     thirdStarText;
    private TextView     titleText;
    private TextView     detailText;
    private TextView     scoreText;
    private TextView     outcomeText;
    private TextView     efficiencyText;
    private TextView     categoryText;
    private TextView     movesText;
    private TextView     optimalText;
    private Button       retryButton;
    private Button       nextButton;
    private Button       menuButton;
    private FrameLayout  confettiContainer;
    private LinearLayout adContainer4;

    /**
     * Filled once by readIntent; won comes from gameResult, and efficiency stays 0 when no moves
     * were reported.
     */
    private int        level;
    private GameResult gameResult;
    private String     levelName;
    private String     gameId;
    private boolean    won;
    private int        totalMoves;
    private int        optimalMoves;
    private double     efficiency;

    private ProgressStore progressStore;

    @Override
    public void onBackPressed() {
        // Back is rerouted to the level-selection screen, the same as the menu button, instead of
        // the default back behaviour.
        goToSetup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_completion);
        bindViews();
        readIntent();
        // readIntent has finished a screen with no result: there is nothing to show.
        if (isFinishing()) return;
        initProgressStore();
        refreshUi();
        setListeners();
        showAdFallback();

        // The confetti methods read confettiContainer.getWidth(), which is 0 before the first
        // layout pass; the delay runs celebrate well after onCreate has returned.
        new Handler().postDelayed(this::celebrate, 500);
    }

    private void bindViews() {
        rootLayout      = findViewById(R.id.rootLayout);
        iconText        = findViewById(R.id.iconText);
        firstStarText   = findViewById(R.id.firstStarText);
        secondStarText  = findViewById(R.id.secondStarText);
        thirdStarText   = findViewById(R.id.thirdStarText);
        titleText       = findViewById(R.id.titleText);
        detailText      = findViewById(R.id.detailText);
        scoreText       = findViewById(R.id.scoreText);
        outcomeText     = findViewById(R.id.outcomeText);
        efficiencyText  = findViewById(R.id.efficiencyText);
        categoryText    = findViewById(R.id.gameText);
        movesText       = findViewById(R.id.movesText);
        optimalText     = findViewById(R.id.optimalText);
        confettiContainer = findViewById(R.id.confettiContainer);
        adContainer4    = findViewById(R.id.adContainer4);
        retryButton     = findViewById(R.id.retryButton);
        nextButton      = findViewById(R.id.nextButton);
        menuButton      = findViewById(R.id.menuButton);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Defaults when an extra is missing: level 1, 0 total moves (so efficiency becomes 0 and
        // is shown as N/A) and 1 optimal move.
        level        = intent.getIntExtra(EXTRA_LEVEL, 1);
        gameResult   = (GameResult) intent.getSerializableExtra(EXTRA_GAME_RESULT);
        levelName    = intent.getStringExtra(EXTRA_LEVEL_NAME);
        gameId       = intent.getStringExtra(EXTRA_GAME_ID);
        totalMoves   = intent.getIntExtra(EXTRA_TOTAL_MOVES, 0);
        optimalMoves = intent.getIntExtra(EXTRA_OPTIMAL_MOVES, 1);

        // Without a GameResult there is nothing to show, so the activity is asked to finish and
        // onCreate stops there.
        if (gameResult == null) {
            finish();
            return;
        }
        won = gameResult.isWon();

        // updateStats multiplies the result by 100 for display; with totalMoves 0 the calculation
        // is skipped and 0 is kept.
        efficiency = totalMoves > 0 ? Efficiency.calculate(totalMoves, optimalMoves) : 0;
    }

    private void initProgressStore() {
        // Must exist before refreshUi, because updateButtons asks this store whether the next
        // level is unlocked.
        progressStore = new ProgressStore(this, gameId);
    }

    private void refreshUi() {
        updateHeader();
        updateStars();
        updateStats();
        updateButtons();
    }

    private void updateHeader() {
        if (won) showSuccessTitle(); else showFailureTitle();

        LevelInfo info = new LevelInfo(level, this);
        String subtitle = getString(R.string.level_x, level, info.getDifficulty());
        // levelName only decides whether the suffix is added; the suffix text itself comes from
        // LevelInfo's name for this level.
        if (levelName != null && !levelName.isEmpty()) {
            subtitle += getString(R.string.arrange_level_pattern_suffix, info.getName());
        }
        detailText.setText(subtitle);
    }

    private void showSuccessTitle() {
        int stars = gameResult.getStars();

        // Three stars pick an icon by level tier: levels 1–10 get 🎉, 11–20 get 🏆, 21 and up get 👑;
        // level 15 with 3 stars, for example, shows 🏆. Any count other than 1, 2 or 3 shows ✓.
        switch (stars) {
            case 3:
                if (level <= 10)      iconText.setText("🎉");
                else if (level <= 20) iconText.setText("🏆");
                else                  iconText.setText("👑");
                break;
            case 2: iconText.setText("⭐"); break;
            case 1: iconText.setText("👍"); break;
            default: iconText.setText("✓"); break;
        }
        titleText.setText(getString(R.string.arrange_level_completed_excellent_work));
        titleText.setTextColor(ContextCompat.getColor(this, R.color.progress_green));
        iconText.setVisibility(View.VISIBLE);
    }

    private void showFailureTitle() {
        iconText.setText("🎯");
        titleText.setText(getString(R.string.arrange_keep_trying));
        titleText.setTextColor(ContextCompat.getColor(this, R.color.progress_purple));
        iconText.setVisibility(View.VISIBLE);
    }

    private void updateStars() {
        int stars = gameResult.getStars();

        // All three are reset to the empty colour first, so only the earned stars are recoloured
        // below, and a count outside 1–3 leaves all three empty.
        firstStarText.setTextColor(ContextCompat.getColor(this, R.color.star_empty));
        secondStarText.setTextColor(ContextCompat.getColor(this, R.color.star_empty));
        thirdStarText.setTextColor(ContextCompat.getColor(this, R.color.star_empty));

        switch (stars) {
            case 3:
                firstStarText.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                secondStarText.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                thirdStarText.setTextColor(ContextCompat.getColor(this, R.color.star_gold));
                break;
            case 2:
                firstStarText.setTextColor(ContextCompat.getColor(this, R.color.star_silver));
                secondStarText.setTextColor(ContextCompat.getColor(this, R.color.star_silver));
                break;
            case 1:
                firstStarText.setTextColor(ContextCompat.getColor(this, R.color.star_bronze));
                break;
        }

        // Zero stars gets no pulse animation.
        if (stars > 0) animateStars(stars);
    }

    /**
     * Each earned star pulses to 110% and back once a second, forever; the first and third stretch
     * horizontally and the second vertically. Each animator is kept in starPulses so onDestroy can
     * stop it.
     */
    private void animateStars(int stars) {
        if (stars >= 1) {
            ObjectAnimator s1 = ObjectAnimator.ofFloat(firstStarText, "scaleX", 1f, 1.1f, 1f);
            s1.setDuration(1000); s1.setRepeatCount(ObjectAnimator.INFINITE); s1.start(); starPulses.add(s1);
        }
        if (stars >= 2) {
            ObjectAnimator s2 = ObjectAnimator.ofFloat(secondStarText, "scaleY", 1f, 1.1f, 1f);
            s2.setDuration(1000); s2.setRepeatCount(ObjectAnimator.INFINITE); s2.start(); starPulses.add(s2);
        }
        if (stars >= 3) {
            ObjectAnimator s3 = ObjectAnimator.ofFloat(thirdStarText, "scaleX", 1f, 1.1f, 1f);
            s3.setDuration(1000); s3.setRepeatCount(ObjectAnimator.INFINITE); s3.start(); starPulses.add(s3);
        }
    }

    private void updateStats() {
        scoreText.setText(String.valueOf(gameResult.getScore()));
        outcomeText.setText(won ? "✓" : "✗");

        if (totalMoves > 0) {
            // The fraction is passed to the format string as a percentage, e.g. 0.75 is passed as
            // 75.0.
            efficiencyText.setText(getString(R.string.efficiency_u,
                    efficiency * 100));
        } else {
            efficiencyText.setText("N/A");
        }

        categoryText.setText(gameResult.getCategory());
        movesText.setText(String.valueOf(totalMoves));

        // A zero or negative optimal count shows N/A; a missing extra defaults to 1, so it shows
        // 1.
        if (optimalMoves > 0) optimalText.setText(String.valueOf(optimalMoves));
        else                  optimalText.setText("N/A");

        applyStatColors();
    }

    private void applyStatColors() {
        int accent    = ContextCompat.getColor(this, R.color.progress_green);

        // Only the score uses the green accent; every other stat is white.
        scoreText.setTextColor(accent);
        outcomeText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        efficiencyText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        categoryText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        movesText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        optimalText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    private void updateButtons() {
        retryButton.setText(won ? getString(R.string.arrange_play_again)
                : getString(R.string.arrange_try_again));

        // Three cases for the next button: a win below the last level whose next level is unlocked
        // in the MIXED category enables it (winning level 5 with level 6 unlocked shows "start
        // level 6"). A win on level 35 shows the all-done text, disabled. A loss, or a next level
        // that is still locked, shows the locked text, disabled and half transparent.
        if (won && level < GAME_LEVELS && progressStore.isLevelUnlocked(GameCategory.MIXED.getKey(), level + 1)) {
            nextButton.setText(getString(R.string.arrange_start_level_x, level + 1));
            nextButton.setEnabled(true); nextButton.setAlpha(1f);
        } else if (won && level >= GAME_LEVELS) {
            nextButton.setText(getString(R.string.arrange_all_levels_done));
            nextButton.setEnabled(false); nextButton.setAlpha(0.5f);
        } else {
            nextButton.setText(getString(R.string.arrange_next_locked));
            nextButton.setEnabled(false); nextButton.setAlpha(0.5f);
        }

        menuButton.setText(getString(R.string.arrange_choose_level));
    }

    private void setListeners() {
        retryButton.setOnClickListener(v -> restartLevel());
        nextButton.setOnClickListener(v -> saveAndGoNext());
        menuButton.setOnClickListener(v -> goToSetup());
    }

    private void saveAndGoNext() {
        // Repeats the won and last-level checks used by updateButtons before any progress is
        // written.
        if (!won || level >= GAME_LEVELS) return;

        // This store is built from the Context alone and is keyed by gameId on load and save; a
        // missing record starts as a fresh LevelProgress that then stores level + 1 in the MIXED
        // category.
        ProgressStore store = new ProgressStore(this);
        LevelProgress progress = store.load(gameId);
        if (progress == null) progress = new LevelProgress();
        progress.setLevel(level + 1);
        progress.setCategory(GameCategory.MIXED.getKey());
        store.save(gameId, progress);

        // Opens the game at the next level and finishes this screen so it is not left on the back
        // stack.
        Intent intent = new Intent(this, ArrangeGameActivity.class);
        intent.putExtra(EXTRA_LEVEL, level + 1);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        startActivity(intent);
        finish();
    }

    private void restartLevel() {
        // Replays the same level with the same game id and closes this screen.
        Intent intent = new Intent(this, ArrangeGameActivity.class);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        startActivity(intent);
        finish();
    }

    private void goToSetup() {
        Intent intent = new Intent(this, ArrangeGameSetupActivity.class);
        // CLEAR_TOP reuses an existing setup screen in the task and closes every activity above
        // it, so the player does not return to old game screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void celebrate() {
        // Losses get no confetti; a star count outside 1–3 matches no case and shows nothing.
        if (!won) return;
        int stars = gameResult.getStars();
        switch (stars) {
            case 3: celebrateThreeStars(); break;
            case 2: celebrateTwoStars();   break;
            case 1: celebrateOneStar();    break;
        }
    }

    private void celebrateOneStar() {
        // Adds a full-size confetti view, streams 15 bronze and gold circles per second for 2 s
        // from a strip just above the top edge that reaches 50 px past each side, and removes the
        // view after 3 s.
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_bronze),
                        ContextCompat.getColor(this, R.color.star_gold))
                .setDirection(0.0, 359.0).setSpeed(1f, 3f).setFadeOutEnabled(true).setTimeToLive(2000)
                .addShapes(Shape.CIRCLE)
                .addSizes(new Size(8, 3f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(15, 2000);
        new Handler().postDelayed(() -> { if (confettiContainer != null) confettiContainer.removeView(konfettiView); }, 3000);
    }

    private void celebrateTwoStars() {
        // Same pattern as one star with three colours, rectangles and circles, 25 particles per
        // second for 2.5 s, and removal after 3.5 s.
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_silver),
                        ContextCompat.getColor(this, R.color.star_gold),
                        ContextCompat.getColor(this, android.R.color.holo_blue_light))
                .setDirection(0.0, 359.0).setSpeed(1f, 4f).setFadeOutEnabled(true).setTimeToLive(2500)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(10, 4f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(25, 2500);
        new Handler().postDelayed(() -> { if (confettiContainer != null) confettiContainer.removeView(konfettiView); }, 3500);
    }

    private void celebrateThreeStars() {
        // The largest burst: four colours, 40 particles per second for 3 s, with the view removed
        // after 4 s.
        if (confettiContainer == null) return;
        KonfettiView konfettiView = new KonfettiView(this);
        konfettiView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        confettiContainer.addView(konfettiView);
        konfettiView.build()
                .addColors(ContextCompat.getColor(this, R.color.star_gold),
                        ContextCompat.getColor(this, R.color.progress_green),
                        ContextCompat.getColor(this, android.R.color.holo_blue_light),
                        ContextCompat.getColor(this, android.R.color.holo_purple))
                .setDirection(0.0, 359.0).setSpeed(1f, 5f).setFadeOutEnabled(true).setTimeToLive(3000)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
                .streamFor(40, 3000);
        new Handler().postDelayed(() -> { if (confettiContainer != null) confettiContainer.removeView(konfettiView); }, 4000);
    }

    /**
     * Writes every extra readIntent reads; a null gameResult makes the new screen finish
     * immediately without showing anything.
     */
    public static void start(Context context,
                             String gameId,
                             String category,
                             int level,
                             GameResult gameResult,
                             String levelName,
                             int totalMoves,
                             int optimalMoves) {
        Intent intent = new Intent(context, ArrangeGameCompletionActivity.class);
        intent.putExtra(EXTRA_GAME_ID,       gameId);
        intent.putExtra("category",          category);
        intent.putExtra(EXTRA_LEVEL,         level);
        intent.putExtra(EXTRA_GAME_RESULT,   gameResult);
        intent.putExtra(EXTRA_LEVEL_NAME,    levelName);
        intent.putExtra(EXTRA_TOTAL_MOVES,   totalMoves);
        intent.putExtra(EXTRA_OPTIMAL_MOVES, optimalMoves);
        context.startActivity(intent);
    }

    /**
     * Replaces whatever is in the ad container with the given view and shows the container; a null
     * container or a null view leaves it unchanged.
     */
    public void addAdView(View adView) {
        if (adContainer4 == null || adView == null) return;
        adContainer4.removeAllViews();
        adContainer4.addView(adView);
        setAdVisible(true);
    }

    /**
     * GONE also frees the container's space in the layout, so hiding it leaves no gap.
     */
    public void setAdVisible(boolean visible) {
        if (adContainer4 != null) {
            adContainer4.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // An INFINITE animator never ends on its own, so without this each pulse would keep
        // running and keep a reference to its star view after the screen closes.
        for (ObjectAnimator pulse : starPulses) pulse.cancel();
        super.onDestroy();
    }
}
