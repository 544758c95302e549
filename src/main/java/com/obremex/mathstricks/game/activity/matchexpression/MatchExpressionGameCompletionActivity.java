/*
 * Shows the result screen after a match-expression level and sends the player onward. start packs
 * the game id, category, level, serialized GameResult and level name into the launch intent.
 * onCreate reads them back and closes at once if the result or category is missing. It then fills
 * the title, stars, stats and buttons from that one GameResult and, 500 ms later, plays confetti
 * sized by the star count. Star pulses are collected in starPulses so onDestroy can cancel them,
 * and the buttons replay the level, advance after saving progress, or return to the setup screen,
 * as back also does.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import levels.MatchLevel;
import model.GameCategory;
import model.LevelProgress;
import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;
import progress.ProgressStore;
import model.GameResult;

import java.util.ArrayList;
import java.util.List;

public class MatchExpressionGameCompletionActivity extends BaseActivity {
  /** The stars' endless pulses, cancelled with the screen. */
  private final List<ObjectAnimator> starPulses = new ArrayList<>();

  private LinearLayout containerLayout;
  private TextView titleText, messageText;
  private TextView summaryText, scoreText, matchedText, accuracyText, categoryText, countText, durationText;
  private Button replayButton, nextButton, menuButton;
  private FrameLayout confettiContainer;


  /**
   * Filled from the launch intent by readExtras; maxLevel is looked up from MatchLevel for the
   * category.
   */
  private String category;
  private String levelName;
  private int level;
  private int maxLevel;
  private String gameId;

  private TextView starOne, starTwo, starThree;

  /**
   * Built with the game id in initProgress and used here only to ask whether the next level is
   * unlocked; goNextLevel saves through a separate local store.
   */
  private ProgressStore progressManager;
  private GameResult gameResult;
  /**
   * Cached from GameResult.isPassed; it chooses the success or failure texts, gates the next
   * button and decides whether confetti plays.
   */
  private boolean passed;

  /**
   * Host for an ad view handed in through addAdView; setAdVisible switches its visibility.
   */
  private LinearLayout levelAdContainer;
  /**
   * The extra keys written here must match the ones readExtras reads, and the GameResult travels
   * as a Serializable extra.
   */
  public static void start(Context context, String gameId, String categoryKey, int level, GameResult result, String levelName) {
    Intent intent = new Intent(context, MatchExpressionGameCompletionActivity.class);
    intent.putExtra("game_id", gameId);
    intent.putExtra("category", categoryKey);
    intent.putExtra("level", level);
    intent.putExtra("GAME_RESULT", result);
    intent.putExtra("level_name", levelName);
    context.startActivity(intent);
  }

  /**
   * Each earned star gets its own pulse, which grows to 1.1 times its size and back over 1000 ms
   * and repeats until onDestroy cancels it. A count of 2 pulses the first two stars, and any count
   * above 3 still pulses all three.
   */
  private void animateStars(int starCount) {
    if (starCount >= 1) {
      ObjectAnimator starOneAnimator = ObjectAnimator.ofFloat(starOne, "scaleX", 1.0f, 1.1f, 1.0f);
      starOneAnimator.setDuration(1000);
      starOneAnimator.setRepeatCount(ValueAnimator.INFINITE);
      starOneAnimator.start();
      starPulses.add(starOneAnimator);
    }
    if (starCount >= 2) {
      ObjectAnimator starTwoAnimator = ObjectAnimator.ofFloat(starTwo, "scaleY", 1.0f, 1.1f, 1.0f);
      starTwoAnimator.setDuration(1000);
      starTwoAnimator.setRepeatCount(ValueAnimator.INFINITE);
      starTwoAnimator.start();
      starPulses.add(starTwoAnimator);
    }
    if (starCount >= 3) {
      ObjectAnimator starThreeAnimator = ObjectAnimator.ofFloat(starThree, "scaleX", 1.0f, 1.1f, 1.0f);
      starThreeAnimator.setDuration(1000);
      starThreeAnimator.setRepeatCount(ValueAnimator.INFINITE);
      starThreeAnimator.start();
      starPulses.add(starThreeAnimator);
    }
  }

  // ===== Navigation Helpers =====
  private void goToSetup() {
    Intent setupIntent = new Intent(this, MatchExpressionGameSetupActivity.class);
    // CLEAR_TOP removes activities stacked above an existing setup screen, so back from setup does
    // not return to this result screen.
    setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(setupIntent);
    finish();
  }

  // ===== Stat Color Management =====
  private void updateStatColors() {
    int green = ContextCompat.getColor(this, R.color.app_green_1);
    int blue = ContextCompat.getColor(this, R.color.app_blue_1);
    int red = ContextCompat.getColor(this, R.color.app_red_1);
    // Accuracy picks the color: for example 92 is green, 80 is blue and 60 is red. The other stats
    // get fixed colors.
    double accuracy = gameResult.getAccuracy();
    if (accuracy >= 90) {
      accuracyText.setTextColor(green);
    } else if (accuracy >= 75) {
      accuracyText.setTextColor(blue);
    } else {
      accuracyText.setTextColor(red);
    }
    scoreText.setTextColor(green);
    matchedText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    categoryText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    countText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
    durationText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
  }

  private String getCategoryName(String category) {
    GameCategory categoryEnum = GameCategory.fromKey(category);
    return categoryEnum.getDisplayName();
  }

  private String getCategoryDescription(String category) {
    GameCategory categoryEnum = GameCategory.fromKey(category);
    return categoryEnum.getDescription();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game_internal_finish_level);

    bindViews();
    readExtras();
    // readExtras has finished a screen without its result or category: there is nothing to show.
    if (isFinishing()) return;
    // Order matters here: the store must exist before refreshViews, because updateButtons queries
    // it.
    initProgress();
    refreshViews();
    setClickListeners();

    showAdFallback();

    // The Handler binds to the main thread's looper, so the celebration runs there 500 ms later.
    // Nothing removes the callback, so it still runs if the screen has been left by then.
    new Handler().postDelayed(() -> {
      launchCelebration();
    }, 500);
  }

  private void bindViews() {
    containerLayout = findViewById(R.id.levelCompleteContainer);

    titleText = findViewById(R.id.titleText);
    starOne = findViewById(R.id.starOne);
    starTwo = findViewById(R.id.starTwo);
    starThree = findViewById(R.id.starThree);
    messageText = findViewById(R.id.messageText);

    summaryText = findViewById(R.id.summaryText);

    // Field names and view ids differ here: scoreText holds the view with id accuracyText,
    // matchedText the one with id timeText, and accuracyText the one with id scoreText. Every
    // later update goes through the field names.
    scoreText = findViewById(R.id.accuracyText);
    matchedText = findViewById(R.id.timeText);
    accuracyText = findViewById(R.id.scoreText);

    categoryText = findViewById(R.id.categoryText);
    countText = findViewById(R.id.countText);
    durationText = findViewById(R.id.durationText);

    confettiContainer = findViewById(R.id.confettiContainer);
    levelAdContainer = findViewById(R.id.levelAdContainer);

    replayButton = findViewById(R.id.replayButton);
    nextButton = findViewById(R.id.nextButton);
    menuButton = findViewById(R.id.menuButton);
  }

  private void readExtras() {
    Intent intent = getIntent();
    category = intent.getStringExtra("category");
    // A missing level defaults to 1; a missing level name or game id stays null.
    level = intent.getIntExtra("level", 1);
    gameResult = (GameResult) intent.getSerializableExtra("GAME_RESULT");
    levelName = intent.getStringExtra("level_name");
    gameId = intent.getStringExtra("game_id");

    // When this check fails, passed and maxLevel are left at false and 0, and onCreate stops
    // before anything reads them.
    if (gameResult == null || category == null) {
      finish();
      return;
    }
    passed = gameResult.isPassed();
    maxLevel = MatchLevel.getMaxLevel(category);
  }

  private void initProgress() {
    progressManager = new ProgressStore(this, gameId);
  }

  private void refreshViews() {
    updateSummary();
    updateStars();
    updateStats();
    updateButtons();
  }

  private void setClickListeners() {
    replayButton.setOnClickListener(v -> replayLevel());
    nextButton.setOnClickListener(v -> goNextLevel());
    menuButton.setOnClickListener(v -> goToSetup());
  }

  private void updateSummary() {
    if (passed) showSuccess();
    else showFailure();

    // The summary combines the category's display name and description with the level number, and
    // appends the level name only when it is non-empty.
    String msg = getString(R.string.gameFinish_completedText, getCategoryName(category),
        getCategoryDescription(category), level);
    if (levelName != null && !levelName.isEmpty()) {
      msg += getString(R.string.gameFinish_levelNameText, levelName);
    }
    summaryText.setText(msg);
  }

  private void showSuccess() {
    int stars = gameResult.getStars();
    // The title rises with the star count; 0, or any count above 3, falls to the generic completed
    // title.
    switch (stars) {
      case 1 -> titleText.setText(getString(R.string.gameFinish_levelComplete));
      case 2 -> titleText.setText(getString(R.string.gameFinish_gradeComplete));
      case 3 -> titleText.setText(getString(R.string.gameFinish_congratulations));
      default -> titleText.setText(getString(R.string.gameFinish_levelCompleted));
    }
    messageText.setText(getString(R.string.gameFinish_completedSuccessfullyText));
    messageText.setTextColor(ContextCompat.getColor(this, R.color.app_green_1));
    titleText.setVisibility(View.VISIBLE);
  }

  private void showFailure() {
    titleText.setText(getString(R.string.gameFinish_keepGoing));
    messageText.setText(getString(R.string.gameFinish_tryAgainText));
    messageText.setTextColor(ContextCompat.getColor(this, R.color.app_blue_1));
    titleText.setVisibility(View.VISIBLE);
  }

  private void updateStars() {
    int stars = gameResult.getStars();
    int passColor = ContextCompat.getColor(this, R.color.app_skyBlue_2);
    int starOneColor = ContextCompat.getColor(this, R.color.app_orange_2);
    int starTwoColor = ContextCompat.getColor(this, R.color.app_orange_3);
    int starThreeColor = ContextCompat.getColor(this, R.color.app_orange_4);

    // Reset star colors to pass color
    starOne.setTextColor(passColor);
    starTwo.setTextColor(passColor);
    starThree.setTextColor(passColor);

    // Earned stars take one shade chosen by the total, so with 2 stars both lit stars use the
    // second orange. Counts outside 1 to 3 leave all three stars in the pass color.
    switch (stars) {
      case 1 -> starOne.setTextColor(starOneColor);
      case 2 -> {
        starOne.setTextColor(starTwoColor);
        starTwo.setTextColor(starTwoColor);
      }
      case 3 -> {
        starOne.setTextColor(starThreeColor);
        starTwo.setTextColor(starThreeColor);
        starThree.setTextColor(starThreeColor);
      }
    }

    // A zero count starts no pulses.
    if (stars > 0) {
      animateStars(stars);
    }
  }

  private void updateStats() {
    scoreText.setText(getString(R.string.gameFinish_scoreText, gameResult.getScore()));
    // This stat shows correct answers over question count, for example 8 and 10, through the
    // time-text resource.
    matchedText.setText(getString(R.string.gameFinish_timeText,
        gameResult.getCorrectCount(), gameResult.getQuestionCount()));
    accuracyText.setText(getString(R.string.gameFinish_accuracyDisplay, gameResult.getAccuracy()));

    categoryText.setText(gameResult.getCategoryLabel());
    countText.setText(String.valueOf(gameResult.getCount()));
    // Both guards keep the division from dividing by zero. The result is truncated to whole
    // seconds, so 45,500 ms over 10 questions gives 45 / 10 = 4.
    if (gameResult.getQuestionCount() > 0 && gameResult.getTotalTimeMillis() > 0) {
      long avg = gameResult.getTotalTimeMillis() / 1000 / gameResult.getQuestionCount();
      durationText.setText(getString(R.string.gameFinish_averageTimePerQuestion, avg));
    } else {
      durationText.setText(getString(R.string.gameFinish_averageTimeZero));
    }
    updateStatColors();
  }

  private void updateButtons() {
    replayButton.setText(getString(passed ? R.string.gameFinish_replayText : R.string.gameFinish_tryAgainButton));

    // The next button is live only after a pass, below the last level, with the next level
    // unlocked; passing level 3 of 5 with level 4 unlocked offers level 4. Passing the last level
    // shows all-complete. Every other case, including a pass whose next level is still locked,
    // shows not-yet-unlocked, and both disabled states are dimmed to half alpha.
    if (passed && level < maxLevel &&
        progressManager.isLevelUnlocked(category, level + 1)) {
      nextButton.setText(getString(R.string.gameFinish_nextLevelButton, level + 1));
      nextButton.setEnabled(true);
      nextButton.setAlpha(1.0f);
    } else if (passed && level >= maxLevel) {
      nextButton.setText(getString(R.string.gameFinish_allLevelComplete));
      nextButton.setEnabled(false);
      nextButton.setAlpha(0.5f);
    } else {
      nextButton.setText(getString(R.string.gameFinish_notYetUnlocked));
      nextButton.setEnabled(false);
      nextButton.setAlpha(0.5f);
    }

    menuButton.setText(getString(R.string.gameFinish_menuButtonLabel));
  }

  private void launchCelebration() {
    // A failed result gets no confetti, and star counts outside 1 to 3 pick no variant.
    if (!passed) return;
    int stars = gameResult.getStars();

    switch (stars) {
      case 1 -> launchConfettiOne();
      case 2 -> launchConfettiTwo();
      case 3 -> launchConfettiThree();
    }
  }

  /* ================= Navigation ================= */

  private void replayLevel() {
    // Restarts the same category and level with the same extras the setup screen sends, then
    // finishes so that back does not return here.
    Intent intent =
        new Intent(this, MatchExpressionActivity.class);
    intent.putExtra("category", category);
    intent.putExtra("level", level);
    intent.putExtra("game_id", gameId);
    startActivity(intent);
    finish();
  }

  private void goNextLevel() {
    // Ignores the click for a failed result, in which case the button is also disabled.
    if (!passed) return;

    if (level < maxLevel) {

      // Save level completion
      ProgressStore progressManager = new ProgressStore(this);
      // The local store above shadows the field and is built without the game id. Load and save
      // key the record by gameId, and a missing record starts as a new LevelProgress.
      LevelProgress progress = progressManager.load(gameId);
      if (progress == null)
        progress = new LevelProgress();

      // The saved level is the one about to start, level + 1, not the one just finished.
      progress.setLevel(level + 1);
      progress.setCategory(category);

      progressManager.save(gameId, progress);

      Intent intent =
          new Intent(this, MatchExpressionActivity.class);
      intent.putExtra("category", category);
      intent.putExtra("level", level + 1);
      intent.putExtra("game_id", gameId);
      startActivity(intent);
      finish();

    } else if (!category.equals("mixed")) {

      // Past the last level of any category other than mixed, the player moves to level 1 of
      // mixed; at the last mixed level this method does nothing.
      Intent intent =
          new Intent(this, MatchExpressionActivity.class);
      intent.putExtra("category", "mixed");
      intent.putExtra("level", 1);
      intent.putExtra("game_id", gameId);
      startActivity(intent);
      finish();
    }
  }

  private void launchConfettiOne() {
    if (confettiContainer != null) {
      KonfettiView konfettiView = new KonfettiView(this);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      konfettiView.setLayoutParams(params);
      confettiContainer.addView(konfettiView);

      int appColor0 = ContextCompat.getColor(this, R.color.app_orange_2);
      int appColor1 = ContextCompat.getColor(this, R.color.app_orange_4);
      // The new view is not laid out yet, so the container's width spans the emitter
      konfettiView.build()
          .addColors(appColor0, appColor1)
          .setDirection(0.0, 359.0)
          .setSpeed(1f, 3f)
          .setFadeOutEnabled(true)
          .setTimeToLive(2000L)
          .addShapes(Shape.CIRCLE)
          .addSizes(new Size(8, 3f))
          .setPosition(-50f, confettiContainer.getWidth() + 50f,
              -50f, -50f)
          .streamFor(15, 2000L);

      // Clean up after animation
      new Handler().postDelayed(() -> {
        // The confetti view is removed 3000 ms after launch, 1000 ms after streaming stops, so
        // each launch leaves no view behind.
        if (confettiContainer != null) {
          confettiContainer.removeView(konfettiView);
        }
      }, 3000);
    }
  }

  /**
   * Largest variant for three stars: 40 particles per second of rects and circles in four colors
   * for 3000 ms, faster and longer lived than the others. Its view is removed after 4000 ms.
   */
  private void launchConfettiThree() {
    if (confettiContainer != null) {
      KonfettiView konfettiView = new KonfettiView(this);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      konfettiView.setLayoutParams(params);
      confettiContainer.addView(konfettiView);

      konfettiView.build()
          .addColors(
              ContextCompat.getColor(this, R.color.app_orange_4),
              ContextCompat.getColor(this, R.color.app_green_1),
              ContextCompat.getColor(this, android.R.color.holo_blue_light),
              ContextCompat.getColor(this, android.R.color.holo_purple))
          .setDirection(0.0, 359.0)
          .setSpeed(1f, 5f)
          .setFadeOutEnabled(true)
          .setTimeToLive(3000L)
          .addShapes(Shape.RECT, Shape.CIRCLE)
          .addSizes(new Size(12, 5f))
          .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
          .streamFor(40, 3000L);

      // Clean up after animation
      new Handler().postDelayed(() -> {
        if (confettiContainer != null) {
          confettiContainer.removeView(konfettiView);
        }
      }, 4000);
    }
  }

  /**
   * Middle variant for two stars: 25 particles per second for 2500 ms in three colors, with speed,
   * size and lifetime between the other two variants. Its view is removed after 3500 ms.
   */
  private void launchConfettiTwo() {
    if (confettiContainer != null) {
      KonfettiView konfettiView = new KonfettiView(this);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      konfettiView.setLayoutParams(params);
      confettiContainer.addView(konfettiView);

      konfettiView.build()
          .addColors(
              ContextCompat.getColor(this, R.color.app_orange_3),
              ContextCompat.getColor(this, R.color.app_orange_4),
              ContextCompat.getColor(this, android.R.color.holo_blue_light))
          .setDirection(0.0, 359.0)
          .setSpeed(1f, 4f)
          .setFadeOutEnabled(true)
          .setTimeToLive(2500L)
          .addShapes(Shape.RECT, Shape.CIRCLE)
          .addSizes(new Size(10, 4f))
          .setPosition(-50f, confettiContainer.getWidth() + 50f, -50f, -50f)
          .streamFor(25, 2500L);

      new Handler().postDelayed(() -> {
        if (confettiContainer != null) {
          confettiContainer.removeView(konfettiView);
        }
      }, 3500);
    }
  }

  @Override
  public void onBackPressed() {
    // Back skips any stacked screens and returns to level selection through goToSetup, which also
    // finishes this screen.
    goToSetup();
  }

  /**
   * Does nothing when the layout has no ad container.
   */
  public void setAdVisible(boolean visible) {
    if (levelAdContainer != null) levelAdContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Replaces any earlier ad view and reveals the container; a null view leaves the container
   * unchanged.
   */
  public void addAdView(View adView) {
    if (levelAdContainer != null && adView != null) {
      levelAdContainer.removeAllViews();
      levelAdContainer.addView(adView);
      setAdVisible(true);
    }
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops the infinite pulses so they no longer drive the star views once the screen
    // is gone.
    for (ObjectAnimator pulse : starPulses) pulse.cancel();
    super.onDestroy();
  }
}
