/*
 * Lets the player pick a missing-number level from a four-column grid and start it. Each onResume
 * reloads the unlocked count, rebuilds one button per level up to LevelConfig.getMaxLevel,
 * restores a selection, and refreshes the summary panels. The selection comes from ProgressStore,
 * or from the LevelManager's last level when nothing is saved. selectedLevel, with -1 meaning
 * nothing chosen, and unlockedLevels are shared by grid building, selection, the summary and the
 * start button. Start saves the chosen level as progress and opens FindMissingNumberActivity with
 * it.
 */
package com.obremex.mathstricks.game.activity.missingnumber;

import app.game.BaseGameActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;

import levels.LevelConfig;
import levels.LevelManager;
import model.LevelProgress;
import progress.ProgressStore;

public class MissingNumberGameSetupActivity extends BaseGameActivity {

    /**
     * Sets both the number of grid buttons and the upper clamp for unlockedLevels.
     */
    private static final int levelCount = LevelConfig.getMaxLevel();

    private LinearLayout helpToggle;
    private TextView levelTitleText;
    private TextView maxScoreText;
    private TextView timeText;
    private TextView statsText;
    private TextView starsText;
    private TextView subtitleText;
    private TextView helpLabel;
    private TextView emptyText;
    private LinearLayout progressPanel;
    private LinearLayout difficultyPanel;
    private LinearLayout statsPanel;
    private LinearLayout starsPanel;
    private LinearLayout timePanel;
    private LinearLayout helpPanel;
    private GridLayout levelGrid;
    private Button startButton;
    private Button cancelButton;
    private LevelManager levelManager;
    private ProgressStore progressStore;
    private LevelProgress currentProgress;
    private boolean helpVisible = false;
    /**
     * -1 means no choice. hasValidSelection and buildLevelGrid both test for this value.
     */
    private int selectedLevel = -1;
    /**
     * Levels 1..unlockedLevels are playable. loadUnlockedLevels keeps the value within
     * 1..levelCount.
     */
    private int unlockedLevels = 1;
    private String gameId;

    /**
     * A saved current level is used only when it lies in 1..unlockedLevels, and otherwise level 1
     * is chosen. Saved 3 with 2 unlocked therefore selects level 1. Grid child index is level - 1
     * because buttons are added in order from level 1.
     */
    private void selectFromProgress( LevelProgress progress){
        if (progress == null) {
            selectLevel(1, (Button) levelGrid.getChildAt(0));
            return;
        }
        int lastLevel = progress.getCurrentLevel();
        if (lastLevel > 0 && lastLevel <= unlockedLevels) {
            selectLevel(lastLevel, (Button) levelGrid.getChildAt(lastLevel - 1));
        } else selectLevel(1, (Button) levelGrid.getChildAt(0));
    }

    /**
     * The label is chosen in order: locked, completed with its difficulty, in progress with its
     * star count, then not attempted. isSelected && unlocked means a locked level is never drawn
     * as selected.
     */
    private Button createLevelButton(int level, boolean unlocked, boolean isSelected) {
        Button levelButton = new Button(this);
        String label;

        if (!unlocked) {
            label = getString(R.string.levels_locked_label, level);
        } else {
            LevelManager.LevelInfo levelInfo = levelManager.getLevelInfo(level);
            if (levelInfo.completed) {
                label = getString(R.string.levels_completed_label, level, getDifficultyLabel(this, levelInfo.difficulty));
            } else if (levelInfo.hasStars()) {
                label = getString(R.string.levels_in_progress_label, level, levelInfo.stars);
            } else {
                label = getString(R.string.levels_not_attempted_label, level);
            }
        }

        levelButton.setText(label);
        levelButton.setTextSize(10);
        levelButton.setPadding(6, 8, 6, 8);

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // Zero width together with column weight 1 makes the four buttons in a row share its width
        // equally.
        params.width = 0;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins(4, 4, 4, 4);
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        levelButton.setLayoutParams(params);

        styleLevelButton(levelButton, isSelected && unlocked, unlocked, level);
        return levelButton;
    }

    @Override
    protected int getLayoutResId() { return R.layout.activity_game_setup; }

    @Override
    protected String getGameId() { return gameId; }

    @Override
    protected String getPlacementId() { return ""; }

    /**
     * Returns the chosen level number, or -1 when nothing is selected.
     */
    @Override
    protected int getGameIndex() { return selectedLevel; }

    /**
     * Static so other screens can use it. Difficulties 1 to 3 map to easy, medium and hard, and
     * any other value gets the unknown label.
     */
    public static String getDifficultyLabel(Context context, int difficulty) {
        switch (difficulty) {
            case 1: return context.getString(R.string.difficulty_easy);
            case 2: return context.getString(R.string.difficulty_medium);
            case 3: return context.getString(R.string.difficulty_hard);
            default: return context.getString(R.string.difficulty_unknown);
        }
    }

    private void hideInfoPanels() {
        difficultyPanel.setVisibility(View.GONE);
        progressPanel.setVisibility(View.GONE);
        statsPanel.setVisibility(View.GONE);
        timePanel.setVisibility(View.GONE);
        starsPanel.setVisibility(View.GONE);
    }

    private void bindViews() {
        levelGrid = findViewById(R.id.levelGrid);
        emptyText = findViewById(R.id.emptyText);
        subtitleText = findViewById(R.id.subtitleText);
        startButton = findViewById(R.id.startButton);
        cancelButton = findViewById(R.id.cancelButton);
        // adContainer is an inherited field and is not declared in this class.
        adContainer = findViewById(R.id.adContainerSetup);
        helpToggle = findViewById(R.id.helpToggle);
        helpPanel = findViewById(R.id.helpPanel);
        helpLabel = findViewById(R.id.helpLabel);

        // The setup layout is shared, and these panels are not used by this game, so they are
        // hidden as soon as views are bound.
        findViewById(R.id.sequencePanelMiddle).setVisibility(View.GONE);
        findViewById(R.id.sequencePanelEnd).setVisibility(View.GONE);
        findViewById(R.id.speedPanel).setVisibility(View.GONE);
        findViewById(R.id.modePanel).setVisibility(View.GONE);
        findViewById(R.id.questionsPanel).setVisibility(View.GONE);

        subtitleText.setText(getString(R.string.missing_number_subtitle));
        difficultyPanel = findViewById(R.id.difficultyPanel);
        progressPanel = findViewById(R.id.progressPanel);
        statsPanel = findViewById(R.id.statsPanel);
        timePanel = findViewById(R.id.timePanel);
        starsPanel = findViewById(R.id.starsPanel);
        levelTitleText = findViewById(R.id.levelTitleText);
        maxScoreText = findViewById(R.id.maxScoreText);
        timeText = findViewById(R.id.bestTimeText);
        statsText = findViewById(R.id.statsText);
        starsText = findViewById(R.id.starsText);
    }

    /**
     * Required override that does nothing here.
     */
    @Override
    protected void restartGame() {}

    /**
     * Checks both that a level has been chosen and that it is still within the unlocked range.
     */
    private boolean hasValidSelection() {
        return selectedLevel != -1 && selectedLevel <= unlockedLevels;
    }

    private void restoreSelection() {
        currentProgress = progressStore.getProgress(gameId);
        if (currentProgress == null) {
            // No saved progress: fall back to the last played level, or the highest unlocked one
            int lastLevel = levelManager.getLastLevel();
            if (!levelManager.isLevelUnlocked(lastLevel)) {
                lastLevel = unlockedLevels;
            }
            // The range check protects the getChildAt index. unlockedLevels is clamped to at least
            // 1, so level 1 is selected when nothing else is.
            if (lastLevel >= 1 && lastLevel <= levelCount) {
                selectLevel(lastLevel, (Button) levelGrid.getChildAt(lastLevel - 1));
            }
            return;
        }
        // A saved record takes priority. selectFromProgress still checks its level against the
        // unlocked range.
        selectFromProgress(currentProgress);
    }

    /**
     * A new LevelManager is built on every resume, so levels unlocked during play show up on
     * return. The clamp example with levelCount 20: a reported 0 becomes 1 and a reported 25
     * becomes 20.
     */
    private void loadUnlockedLevels() {
        levelManager = new LevelManager(this);
        unlockedLevels = levelManager.getUnlockedLevelCount(levelCount);
        unlockedLevels = Math.max(1, Math.min(levelCount, unlockedLevels));
    }

    /**
     * Builds a new LevelProgress holding only the current level and game id, rather than updating
     * currentProgress.
     */
    private void saveProgress(){
        LevelProgress progress = new LevelProgress();
        progress.setCurrentLevel(selectedLevel);
        progress.setGameId(gameId);
        progressStore.saveProgress(gameId, progress);
    }

    /**
     * A locked level only shows a toast and leaves the current selection and summary unchanged.
     * Otherwise every button is restyled, and button identity decides which one is highlighted.
     */
    private void selectLevel(int level, Button button) {
        if (level > unlockedLevels) {
            Toast.makeText(this, getString(R.string.levels_locked_toast, level), Toast.LENGTH_SHORT).show();
            return;
        }
        selectedLevel = level;
        for (int i = 0; i < levelGrid.getChildCount(); i++) {
            Button levelButton = (Button) levelGrid.getChildAt(i);
            // Child index 0 is level 1, hence i + 1.
            boolean unlocked = (i + 1) <= unlockedLevels;
            boolean isSelectedButton = (levelButton == button);
            styleLevelButton(levelButton, isSelectedButton, unlocked, level);
        }
        subtitleText.setVisibility(View.GONE);
        updateSummary();
    }

    private void buildLevelGrid() {
        // Clearing first stops repeated onResume calls from appending a second set of buttons.
        levelGrid.removeAllViews();
        levelGrid.setVisibility(View.VISIBLE);
        levelGrid.setColumnCount(4);

        for (int i = 1; i <= levelCount; i++) {
            boolean unlocked = i <= unlockedLevels;
            // A rebuild keeps the highlight on the current selection. Before any choice, level 1
            // is highlighted if unlocked, even though selectedLevel stays -1 until
            // restoreSelection.
            boolean isSelected = selectedLevel != -1 ? i == selectedLevel : (i == 1 && unlocked);
            Button levelButton = createLevelButton(i, unlocked, isSelected);
            final int level = i;
            levelButton.setOnClickListener(v -> selectLevel(level, levelButton));
            levelGrid.addView(levelButton);
        }
    }

    private void setClickListeners() {
        helpToggle.setOnClickListener(v -> toggleHelp());

        cancelButton.setOnClickListener(v -> finish());

        // Start is refused without a valid selection. Otherwise the level is saved before the game
        // opens.
        startButton.setOnClickListener(v -> {
            if (!hasValidSelection()) {
                Toast.makeText(this, getString(R.string.please_select_level), Toast.LENGTH_SHORT).show();
                return;
            }
            saveProgress();
            startGame();
        });
    }

    private void showInfoPanels() {
        difficultyPanel.setVisibility(View.VISIBLE);
        progressPanel.setVisibility(View.VISIBLE);
        timePanel.setVisibility(View.VISIBLE);
        starsPanel.setVisibility(View.VISIBLE);
        statsPanel.setVisibility(View.VISIBLE);
    }

    /**
     * game_id is always "missing_number" here, whatever gameId holds. This screen is not finished,
     * so returning lands back here and onResume refreshes it.
     */
    private void startGame() {
        Intent intent = new Intent(this, FindMissingNumberActivity.class);
        intent.putExtra("GAME_LEVEL", selectedLevel);
        intent.putExtra("game_type", "missing_number");
        intent.putExtra("game_id", "missing_number");
        startActivity(intent);
    }

    /**
     * The label flips with the panel, so it always names the action the next tap performs.
     */
    private void toggleHelp() {
        if (helpVisible) {
            helpPanel.setVisibility(View.GONE);
            helpLabel.setText(getString(R.string.how_to_play));
            helpVisible = false;
        } else {
            helpPanel.setVisibility(View.VISIBLE);
            helpLabel.setText(getString(R.string.hide_help));
            helpVisible = true;
        }
    }

    /**
     * Selected takes precedence over unlocked, and locked buttons get a transparent background
     * with grey text.
     */
    private void styleLevelButton(Button levelButton, boolean isSelected, boolean unlocked, int level) {
        if (isSelected) {
            levelButton.setBackgroundColor(getResources().getColor(R.color.level_selected));
            levelButton.setTextColor(getResources().getColor(android.R.color.black));
        } else if (unlocked) {
            levelButton.setBackgroundColor(getResources().getColor(R.color.level_unlocked));
            levelButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            levelButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            levelButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees the value during its own
        // onCreate.
        useFirstAdUnit = true;
        super.onCreate(savedInstanceState);
        gameId = getIntent().getStringExtra("game_id");
        // Falls back to the same id that startGame always sends.
        if (gameId == null) gameId = "missing_number";
        progressStore = new ProgressStore(this);
        bindViews();
        setClickListeners();
    }

    /**
     * Order matters. The unlocked count must be known before the grid is built, and the grid must
     * exist before restoreSelection looks up buttons by index. Running this on resume refreshes
     * everything after a game ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUnlockedLevels();
        buildLevelGrid();
        restoreSelection();
        updateSummary();
    }

    /**
     * Without a valid selection, all info panels are hidden, a not-available text is shown and
     * start is disabled. Otherwise the panels are filled from LevelConfig and LevelManager for the
     * chosen level.
     */
    private void updateSummary() {
        if (!hasValidSelection()) {
            hideInfoPanels();
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.not_available));
            startButton.setEnabled(false);
            return;
        }
        LevelConfig levelConfig = new LevelConfig(this, selectedLevel);
        int maxScore = levelConfig.getBestScore();
        int bestTime = levelConfig.getBestTime();
        String levelName = levelConfig.getLevelName();
        int accuracy = levelConfig.getPassingAccuracy();
        LevelManager.LevelInfo levelInfo = levelManager.getLevelInfo(selectedLevel);
        String timeText;
        // Best time is in seconds. For example, 125 gives minutes 2 and seconds 5 in the minutes
        // format, while 45 uses the seconds-only format. Zero or a negative value shows the none
        // text.
        if (bestTime > 0) {
            int minutes = bestTime / 60;
            int seconds = bestTime % 60;
            timeText = minutes > 0
                    ? getString(R.string.best_time_time_format, minutes, seconds)
                    : getString(R.string.best_time_seconds_format, seconds);
        } else timeText = getString(R.string.best_time_none);

        emptyText.setVisibility(View.GONE);
        showInfoPanels();
        String levelTitle = levelInfo.completed
                ? getString(R.string.level_completed_format, selectedLevel, levelName)
                : getString(R.string.level_info_format, selectedLevel, levelName);

        levelTitleText.setText(levelTitle);
        maxScoreText.setText(String.valueOf(maxScore));
        this.timeText.setText(timeText);
        // The required-accuracy text is always followed by the difficulty_3 string, whichever
        // level is selected.
        String statsText = getString(R.string.required_accuracy_format, accuracy) + " " + getString(R.string.difficulty_3);
        this.statsText.setText(statsText);
        starsText.setText(Integer.toString(LevelConfig.getStarsForLevel(selectedLevel)));
        startButton.setEnabled(true);

        // The start label follows the level's state: replay when completed, continue when it has
        // stars, otherwise start.
        if (levelInfo.completed) {
            startButton.setText(getString(R.string.replay_level));
        } else if (levelInfo.hasStars()) {
            startButton.setText(getString(R.string.continue_next));
        } else {
            startButton.setText(getString(R.string.start));
        }
    }
}
