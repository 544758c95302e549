/*
 * Shows the outcome of a finished round and lets the user go back to the chapter, go home or play
 * again, with an interstitial ad on the way out every few visits. onCreate reads the round's
 * extras and the ad-free flag. initViews binds the views and fills them through showResultDetails,
 * and showAdIfDue then decides whether to load an ad. Each button records its choice in
 * selectedAction. navigateToTarget acts on that choice either at once or, when an ad is due and
 * loaded, from the ad's dismiss or failure callback. The ad counter lives in AppConfig and is
 * shared with other screens.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;

import app.ui.ResultListAdapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.types.ResultAction;
import enums.TaskStatus;

import app.ratingprompt.ChapterRepository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.font.MaterialDesignIconsTextView;
import com.obremex.mathstricks.font.RobotoTextView;

import java.util.ArrayList;

import org.json.JSONException;

public class DialogResultActivity extends BaseActivity {

    private TextView titleText,
            subtitleText,
            okButton,
            homeButton,
            playAgainButton,
            scoreLabelText,
            correctText,
            missedText,
            scoreText,
            modeTitleText;
    private LinearLayout timeLayout, rewardLayout;
    /**
     * Replaced in onCreate by the taskStatus extra; any value other than Nill makes initViews show
     * the reward panel.
     */
    private TaskStatus taskStatus = TaskStatus.Nill;
    private RobotoTextView rewardText;
    private MaterialDesignIconsTextView rewardIcon;
    private ArithmeticPractise practiseActivity;
    private Bundle resultExtras;
    private ArrayList resultItems;
    /**
     * Set by each button before navigation; the ad callbacks read it later, so it must be assigned
     * before interstitialAd.show.
     */
    private ResultAction selectedAction = ResultAction.Ok;
    private int levelNumber, level, chapterId = -1;
    private boolean practiseMode = false;
    private InterstitialAd interstitialAd;
    private LinearLayout bannerContainer;
    private boolean adFree = false;
    /**
     * Set only by showAdIfDue; when true, Ok and Home go through the interstitial if one has
     * loaded.
     */
    private boolean showAdOnExit = false;

    public void trackAction(String label) {
    }

    /**
     * Each target is started with FLAG_ACTIVITY_NEW_TASK, and the current screen is then finished.
     * Ok reopens the chapter list for chapterId and Home opens MainActivity. PlayAgain forwards
     * the received extras unchanged, so ArithmeticPractise restarts with the same chapter, level
     * and mode keys.
     */
    private void navigateToTarget() {
        switch (selectedAction) {
            case Ok:
                Intent intentChapter = new Intent(activityContext, ChapterStickyListActivity.class);
                intentChapter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                trackAction("Ok");
                Bundle extrasChapter = new Bundle();
                extrasChapter.putInt(activityContext.getString(R.string.chapterID), chapterId);
                intentChapter.putExtras(extrasChapter);
                activityContext.startActivity(intentChapter);
                ((AppCompatActivity) activityContext).finish();
                break;
            case Home:
                Intent intentHome = new Intent(activityContext, MainActivity.class);
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                trackAction("Home");
                activityContext.startActivity(intentHome);
                ((AppCompatActivity) activityContext).finish();
                break;
            case PlayAgain:
                Intent intentPlayAgain = new Intent(activityContext, ArithmeticPractise.class);
                intentPlayAgain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                trackAction("Play Again");
                intentPlayAgain.putExtras(resultExtras);
                activityContext.startActivity(intentPlayAgain);
                ((AppCompatActivity) activityContext).finish();
                break;
        }
    }

    private String getLevelTitle(int level) {
        return ChapterRepository.getLevelTitle(chapterId, level, activityContext);
    }

    private String getLevelSubtitle(int level) {
        return ChapterRepository.getLevelSubtitle(chapterId, level, activityContext);
    }

    /**
     * Ok and Home show a loaded interstitial instead of navigating, resetting the shared counter
     * to 0 so the count toward the next ad starts over; the ad's callbacks then navigate. If the
     * ad has not finished loading, interstitialAd is still null and they navigate at once. Play
     * Again never waits for an ad.
     */
    private void setupButtonListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ResultAction.Ok;
                if (showAdOnExit && interstitialAd != null) {
                    AppConfig.ACTIVITY_COUNT = 0;
                    interstitialAd.show(DialogResultActivity.this);
                } else {
                    navigateToTarget();
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ResultAction.Home;
                if (showAdOnExit && interstitialAd != null) {
                    AppConfig.ACTIVITY_COUNT = 0;
                    interstitialAd.show(DialogResultActivity.this);
                } else {
                    navigateToTarget();
                }
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAction = ResultAction.PlayAgain;
                navigateToTarget();
            }
        });
    }

    /**
     * The panel is made visible on every call. The reward description is filled in and the icon
     * hidden only when the level is not yet passed, so a passed level keeps the text and icon the
     * layout already had.
     */
    private void showRewardInfo() {
        rewardLayout.setVisibility(View.VISIBLE);
        if (!isLevelPassed()) {
            rewardText.setText(getString(R.string.reward_details) + " " +
                    ChapterRepository.getRewardDescription(chapterId, activityContext) + ".");
            rewardIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped for premium users or after an ad-free purchase. The counter is pre-incremented, so
     * this visit counts. With COL_COUNT 3, the visit that raises it to 3 loads an ad, and Ok and
     * Home then wait for it.
     */
    private void showAdIfDue() {
        if (!AppConfig.premiumActive && !adFree) {
            if (++AppConfig.ACTIVITY_COUNT >= AppConfig.COL_COUNT) {
                showAdOnExit = true;
                loadInterstitialAd();
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    private boolean isLevelPassed() {
        return ChapterRepository.isLevelPassed(chapterId, level);
    }

    /**
     * Loads one interstitial asynchronously. interstitialAd stays null until onAdLoaded, so
     * buttons tapped earlier navigate without an ad.
     */
    private void loadInterstitialAd() {
        // Create the InterstitialAdLoadCallback that manages callbacks that are fired after loading
        // an ad.
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("DialogResultActivity", loadAdError.getMessage());
                // After a failed load showAdOnExit stays true, but the null check in the button
                // handlers lets them navigate directly.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd loadedAd)
            {
                onInterstitialLoaded(loadedAd);
            }

            public void onInterstitialLoaded(@NonNull InterstitialAd loadedAd)
            {
                interstitialAd = loadedAd;
                Log.i("DialogResultActivity", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                        // Navigation waits until the ad is closed and uses the action the user
                        // picked before it opened.
                        navigateToTarget();
                        closeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        // Goes on as after a dismissed ad.
                        interstitialAd = null;
                        navigateToTarget();
                        closeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set the ad reference to null so you don't show the ad a second time.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }
        };

        InterstitialAd.load(DialogResultActivity.this, "YOUR_RESULT_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(), adLoadCallback);
    }

    /**
     * Reads the counts from resultExtras and takes a fixed penalty off for each wrong answer. With
     * currentScore 50, 4 incorrect and an incorrect_sub of 2, finalScore is 50 - 8 = 42. Missing
     * keys read as 0, and the round type decides what text fills each view.
     */
    private void showResultDetails() throws JSONException {
        if (resultExtras != null) {
            int noOfCorrect = resultExtras.getInt("noOfCorrect");
            int currentScore = resultExtras.getInt("currentScore");
            int noOfIncorrect = resultExtras.getInt("noOfIncorrect");
            int subtractionPoints = getResources().getInteger(R.integer.incorrect_sub);
            int finalScore = currentScore - (noOfIncorrect * subtractionPoints);
            // resultItems holds one entry per prepared problem; only as many as were attempted
            // (correct plus incorrect) are kept.
            int requiredResultCount = resultItems.size(), actualResultCount = noOfCorrect + noOfIncorrect;
            if (actualResultCount < requiredResultCount) {
                // Removing at index actualResultCount each time drops the tail. For example, 20
                // items with 12 attempted gives diff 8, and eight removals at index 12 leave items
                // 0 to 11.
                int diff = requiredResultCount - actualResultCount;
                while (diff > 0) {
                    // Trim the list down to the attempted problems
                    resultItems.remove(actualResultCount);
                    diff--;
                }
            }
            // String.valueOf turns a missing type into the text "null", which matches no case and
            // leaves the views as inflated.
            String type = String.valueOf(resultExtras.getSerializable("type"));

            // Practice mode overrides whatever type the round sent.
            if (practiseMode) {
                type = "Practise";
            }

            switch (type) {
                // CountDown is the only type that shows the penalised finalScore; the others show
                // a time or a count.
                case "CountDown":
                    titleText.setText("Time Up");
                    subtitleText.setText(getLevelSubtitle(level));
                    long countDownTime = resultExtras.getLong("countDownTime");
                    scoreLabelText.setText("Your score in " + countDownTime + "s: ");
                    correctText.setText("Correct: " + noOfCorrect);
                    missedText.setText("Missed: " + noOfIncorrect);
                    scoreText.setText(Integer.toString(finalScore));
                    break;
                case "MaximumPoints":
                    titleText.setText(getLevelTitle(level));
                    subtitleText.setText(getLevelSubtitle(level));
                    scoreLabelText.setText("You reached " + resultExtras.getInt("MaximumPoints") + " in:");
                    correctText.setText("Correct: " + noOfCorrect);
                    missedText.setText("Missed: " + noOfIncorrect);
                    long scoreTime = resultExtras.getLong("timeTaken");
                    scoreText.setText(scoreTime + "s");
                    break;
                // LastTime and LastQuestions hide timeLayout, so only the single figure remains.
                case "LastTime":
                    titleText.setText(getLevelTitle(level));
                    subtitleText.setText(getLevelSubtitle(level));
                    scoreLabelText.setText("You lasted for:");
                    timeLayout.setVisibility(View.GONE);
                    long lastTime = resultExtras.getLong("timeTaken");
                    scoreText.setText(lastTime + "s");
                    break;
                case "LastQuestions":
                    titleText.setText(getLevelTitle(level));
                    subtitleText.setText(getLevelSubtitle(level));
                    scoreLabelText.setText("No. of problems you could last:");
                    timeLayout.setVisibility(View.GONE);
                    scoreText.setText(Integer.toString(noOfCorrect));
                    break;
                case "Practise":
                    subtitleText.setText("Practice Mode");
                    // 20 is used when the round did not send noOfProblems.
                    int totalProbs = resultExtras.getInt("noOfProblems", 20);
                    scoreLabelText.setText("No. of correct attempts in " + totalProbs + " problems:");
                    timeLayout.setVisibility(View.GONE);
                    scoreText.setText(Integer.toString(noOfCorrect));
                    break;

            }
        }
    }

    /**
     * Must run after onCreate has read the extras, because the adapter, the reward panel and the
     * practice label depend on resultItems, taskStatus and practiseMode. Listeners are attached
     * before the details are filled. A JSONException from showResultDetails is printed, and the
     * screen then stays partly filled.
     */
    public void initViews() {
        bannerContainer = findViewById(R.id.bannerContainer);
        ListView resultListView = findViewById(R.id.resultItemList);
        ResultListAdapter adapter = new ResultListAdapter(this, resultItems);
        resultListView.setAdapter(adapter);
        resultListView.setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.chapterTitleText);
        subtitleText = findViewById(R.id.levelSubtitle);
        scoreLabelText = findViewById(R.id.scoreLabelText);
        correctText = findViewById(R.id.correctText);
        missedText = findViewById(R.id.missedText);
        scoreText = findViewById(R.id.scoreText);
        timeLayout = findViewById(R.id.timeLayout);
        modeTitleText = findViewById(R.id.modeTitleText);
        okButton = findViewById(R.id.okButton);
        homeButton = findViewById(R.id.homeButton);
        playAgainButton = findViewById(R.id.playAgainButton);
        rewardLayout = findViewById(R.id.rewardInfo);
        rewardText = findViewById(R.id.reward_details_text_view);
        rewardIcon = findViewById(R.id.rewardIcon);
        if (!taskStatus.equals(TaskStatus.Nill)) {
            showRewardInfo();
        }

        if (practiseMode) {
            modeTitleText.setText(getResources().getString(R.string.pracMode));
            modeTitleText.setVisibility(View.VISIBLE);
        }

        setupButtonListeners();

        try {
            showResultDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad-free purchase flag comes from the private paymentDetails preferences and defaults to
     * false. showAdIfDue runs last; its load completes asynchronously, and the buttons check
     * interstitialAd only when tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_result);
        SharedPreferences prefs = getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);
        adFree = prefs.getBoolean("isAdFree", false);
        Bundle extras = getIntent().getExtras();
        resultExtras = extras;
        if (extras != null) {
            // chapterId keeps its -1 default only when there are no extras; with extras but no
            // chapterID key it reads 0.
            chapterId = extras.getInt(activityContext.getString(R.string.chapterID));
            level = extras.getInt("level");
            practiseMode = extras.getBoolean("isPractise", false);
            taskStatus = (TaskStatus) extras.getSerializable("taskStatus");
            resultItems = extras.getParcelableArrayList("resultList");
            levelNumber = extras.getInt("level");
        }
        initViews();
        showAdIfDue();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up button just finishes, skipping navigateToTarget and any ad.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
