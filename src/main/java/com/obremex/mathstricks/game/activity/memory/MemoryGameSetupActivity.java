/*
 * Sets up the memory card game's level selection on top of LevelSelectActivity: fills the base
 * class's category arrays from MemoryCategory, adds a three-column row of difficulty buttons, and
 * answers the base class's hooks for level labels, stars, details, time limits, attempt targets
 * and launch intents. The highlighted difficulty lives in selectedDifficulty, which those hooks
 * read, so clicking a button restyles the row and then refreshes the level info. The difficulty is
 * restored from saved progress in onCreate and after each loadProgress, and written back in
 * saveProgress. Level numbers from the base class are 1-based and become 0-based ranges before
 * LevelInfo, GameBoard or the game intent see them.
 */
package com.obremex.mathstricks.game.activity.memory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.obremex.mathstricks.R;

import app.game.LevelSelectActivity;
import board.GameBoard;
import level.LevelInfo;
import model.MemoryCategory;
import model.LevelProgress;
import progress.ProgressStore;

public class MemoryGameSetupActivity extends LevelSelectActivity {
    private GridLayout buttonGrid;
    private TextView hintView;
    /**
     * Index into the difficulty names, kept within 0 to 2 by loadSavedDifficulty.
     */
    private int selectedDifficulty = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding follows super.onCreate, and loadSavedDifficulty needs buttonGrid bound to build
        // the difficulty buttons.
        bindSetupViews();
        loadSavedDifficulty();
    }
    
    /**
     * Bind the views from the subclass layout
     */
    private void bindSetupViews() {
        buttonGrid = findViewById(R.id.optionsGridLayout);
        hintView = findViewById(R.id.hintTextView);
        
        // Make sure views are visible
        buttonGrid.setVisibility(View.VISIBLE);
        // The title view is optional in the layout and made visible only when present.
        View titleView = findViewById(R.id.gameTitleText);
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }
    
    private void loadSavedDifficulty() {
        // Without stored progress the current selection stays; a stored value outside 0 to 2 falls
        // back to 0.
        if (currentProgress != null) {
            selectedDifficulty = currentProgress.getDifficulty();
            if (selectedDifficulty < 0 || selectedDifficulty >= 3) {
                selectedDifficulty = 0;
            }
        }
        
        // buttonGrid is null until bindSetupViews runs, so an earlier call only updates the field.
        if (buttonGrid != null) {
            populateOptions();
        }
    }
    
    private void populateOptions() {
        // Clears first because this runs on each load, so repeated loads do not duplicate the
        // buttons.
        buttonGrid.removeAllViews();
        buttonGrid.setColumnCount(3);
        
        String[] difficulties = LevelInfo.getDifficultyNames(this);
        
        for (int i = 0; i < difficulties.length; i++) {
            final int diffIndex = i;
            // diffIndex is a final copy captured by the listener; the button matching
            // selectedDifficulty starts highlighted.
            Button btn = createOptionButton(difficulties[i], diffIndex == selectedDifficulty);
            
            btn.setOnClickListener(v -> {
                onOptionSelected(diffIndex, btn);
            });
            
            buttonGrid.addView(btn);
        }
    }
    
    private Button createOptionButton(String text, boolean selected) {
        Button btn = new Button(this);
        btn.setText(text);
        btn.setTextSize(12);
        btn.setPadding(8, 8, 8, 8);
        
        GridLayout.LayoutParams btnParams = new GridLayout.LayoutParams();
        // Width 0 with column weight 1 makes the three columns share the grid's width equally;
        // padding and margins are raw pixel values.
        btnParams.width = 0;
        btnParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
        btnParams.setMargins(4, 4, 4, 4);
        btnParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        btnParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
        btn.setLayoutParams(btnParams);
        
        styleOptionButton(btn, selected);
        return btn;
    }
    
    private void onOptionSelected(int optionIndex, Button selectedButton) {
        // Update all buttons
        for (int i = 0; i < buttonGrid.getChildCount(); i++) {
            // Casts every child, so the grid must hold only the buttons added by populateOptions.
            Button btn = (Button) buttonGrid.getChildAt(i);
            styleOptionButton(btn, btn == selectedButton);
        }
        
        selectedDifficulty = optionIndex;
        // Runs after the field changes, since the override below reads selectedDifficulty.
        refreshLevelInfo();
    }
    
    private void styleOptionButton(Button btn, boolean selected) {
        if (selected) {
            btn.setBackgroundColor(getResources().getColor(R.color.app_green_1));
            btn.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            btn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btn.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }
    
    @Override
    protected void refreshLevelInfo() {
        super.refreshLevelInfo();
        
        if (hasValidSelection()) {
            // Shows half the difficulty's score entry as the target, e.g. an entry of 20 shows 10,
            // matching getLevelScore and the budget used on the completion screen.
            int maxAttempts = LevelInfo.difficultyScores[selectedDifficulty];
            if (scoreText != null) {
                scoreText.setText(getString(R.string.memory_attempts_target, maxAttempts / 2));
            }
        }
    }
    
    @Override
    protected void onReadProgressData() {
    }
    
    @Override
    protected void initLevelData() {
        MemoryCategory[] categories = MemoryCategory.values();
        operationKeys = new String[categories.length];
        operationSymbols = new String[categories.length];
        operationNames = new String[categories.length];
        
        for (int i = 0; i < categories.length; i++) {
            operationKeys[i] = categories[i].key;
            operationSymbols[i] = categories[i].getSymbol(this);
            // Each category is listed as its display name and description joined by a dash.
            operationNames[i] = categories[i].getDisplayName(this) + " - " +
                    categories[i].getDescription(this);
        }
    }
    
    @Override
    protected String getSelectedOperation() {
        return selectedOperation;
    }
    
    @Override
    protected String getSubtitleText() {
        return getString(R.string.memory_setup_subtitle);
    }
    
    @Override
    protected String getHeaderText() {
        return getString(R.string.memory_setup_header);
    }
    
    @Override
    protected String getFooterText() {
        return getString(R.string.memory_setup_footer);
    }
    
    @Override
    protected boolean isMixedUnlocked() {
        return true;
    }
    
    @Override
    protected int getSetupLayoutResId() {
        return R.layout.activity_memory_game_setup;
    }
    
    @Override
    protected String getGameId() {
        return gameId;
    }
    
    @Override
    protected String getLevelName(String category, int levelIndex) {
        // Level numbers from the base class are 1-based; subtracting 1 gives the range index
        // GameBoard and LevelInfo take.
        GameBoard gameBoard = new GameBoard(this, selectedOperation, levelIndex - 1, selectedDifficulty);
        return gameBoard.getName();
    }
    
    @Override
    protected int getStarCount(String category, int levelIndex) {
        return GameBoard.getStars(category, levelIndex - 1, selectedDifficulty, this);
    }
    
    @Override
    protected int getGameIndex() {
        return selectedLevel;
    }
    
    @Override
    protected String getLevelButtonText(int levelNumber, boolean unlocked) {
        MemoryCategory category = MemoryCategory.fromKey(selectedOperation);
        LevelInfo levelInfo = new LevelInfo(category, levelNumber - 1, selectedDifficulty, this);
        String levelTitle = levelInfo.getShortTitle();
        
        if (!unlocked) {
            // Locked levels show only their short title in the locked format.
            return getString(R.string.memory_level_locked, levelTitle);
        } else {
            ProgressStore.LevelInfo info = levelRules.getLevelInfo(selectedOperation, levelNumber);
            
            // Completion takes precedence: a completed level shows the difficulty it was completed
            // at, otherwise its stars if it has any, otherwise the open label.
            if (info.completed) {
                return getString(R.string.memory_level_completed, levelTitle,
                        LevelSelectActivity.getDifficultyName(this, info.difficulty));
            } else if (info.hasStars()) {
                return getString(R.string.memory_level_stars, levelTitle, info.stars);
            } else {
                return getString(R.string.memory_level_open, levelTitle);
            }
        }
    }
    
    @Override
    protected String getOperationLabel(String category) {
        return MemoryCategory.fromKey(category).getDisplayName(this);
    }
    
    @Override
    protected Intent createLevelIntent(String category, int levelNumber) {
        Intent intent = new Intent(this, MemoryCardGameActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("category", category);
        intent.putExtra("selected_range", levelNumber - 1);
        intent.putExtra("difficulty", selectedDifficulty);
        // cleared_level comes from levelRules for this category and its level count; the
        // completion screen passes it on unchanged.
        intent.putExtra("cleared_level", levelRules.getClearedLevel(category, countLevels(category)));
        return intent;
    }

    @Override
    protected int countLevels(String category) {
        return LevelInfo.countLevels(category);
    }
    
    @Override
    protected String getDefaultGameId() {
        return "memory_card";
    }
    
    @Override
    protected String getLevelDetail(String category, int levelIndex) {
        return GameBoard.getDetail(category, levelIndex - 1, selectedDifficulty, this);
    }
    
    /**
     * Fixed per difficulty: 120 for 0, 180 for 1 and 240 for any other value; category and level
     * are not consulted.
     */
    @Override
    protected int getLevelTime(String category, int levelIndex) {
        // Time limit based on difficulty
        if (selectedDifficulty == 0) return 120;
        else if (selectedDifficulty == 1) return 180;
        else return 240;
    }
    
    @Override
    protected int getLevelScore(String category, int levelIndex) {
        return LevelInfo.difficultyScores[selectedDifficulty] / 2;
    }
    
    @Override
    protected void loadProgress() {
        super.loadProgress();
        
        // Reapplies the saved difficulty after the base load so the field and buttons match the
        // stored progress.
        loadSavedDifficulty();
    }
    
    @Override
    protected void saveProgress() {
        super.saveProgress();
        
        // Save the selected difficulty to progress repository
        LevelProgress progress = progressRepo.getProgress(gameId);
        // Stores the chosen difficulty in this game's progress entry so a later visit can restore
        // it.
        progress.setDifficulty(selectedDifficulty);
        progressRepo.putProgress(gameId, progress);
    }
}
