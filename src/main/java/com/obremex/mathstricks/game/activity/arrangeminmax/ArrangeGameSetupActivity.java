/*
 * Provides the arrange game's level-selection screen by filling in the hooks of
 * LevelSelectActivity. onCreate hides the operation spinner and subtitle, and every operation
 * choice collapses to the first key from GameDataStore. Level counts and stars come from
 * GameDataStore, while target score, time and name come from LevelInfo. Picking a level opens
 * ArrangeGameActivity with the same level and game-id keys that the completion screen reads and
 * writes.
 */
package com.obremex.mathstricks.game.activity.arrangeminmax;

import app.game.LevelSelectActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obremex.mathstricks.R;

import gamedata.GameDataStore;
import util.LevelInfo;

public class ArrangeGameSetupActivity extends LevelSelectActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        operationSpinner.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }

    @Override protected int    getSetupLayoutResId()      { return R.layout.activity_arrange_game_setup; }
    @Override protected String getGameId()                { return getDefaultGameId(); }
    @Override protected void   initLevelData()            {
        operationKeys    = GameDataStore.getOperationKeys();
        operationSymbols = GameDataStore.getOperationSymbols();
        operationNames   = GameDataStore.getOperationNames();
    }
    /**
     * -1 means no level is picked; a level above unlockedLevel is still locked and is never valid.
     */
    @Override protected boolean  hasValidSelection()      { return selectedLevel != -1 && selectedLevel <= unlockedLevel; }
    @Override protected String   getOperationLabel(String key) { return GameDataStore.getOperationLabel(key); }
    @Override protected int      getLevelScore(String key, int level) { return new LevelInfo(level, this).getTargetScore(); }
    /**
     * Milliseconds are cut down to whole seconds, e.g. 90500 ms gives 90.
     */
    @Override protected int      getLevelTime(String key, int level)  { return (int)(new LevelInfo(level, this).getTimeLimitMillis() / 1000); }
    @Override protected boolean  isMixedUnlocked()        { return true; }
    @Override protected String   getLevelName(String key, int level) {
        return "Level " + level + " - " + new LevelInfo(level, this).getName();
    }
    @Override protected int      getGameIndex()           { return selectedLevel; }
    @Override protected String   getLevelDetail(String key, int level) { return getString(R.string.complete_to_unlock_next); }
    @Override protected int      getStarCount(String key, int level) { return GameDataStore.getStars(key, level); }

    @Override
    protected Intent createLevelIntent(String key, int level) {
        Intent intent = new Intent(this, ArrangeGameActivity.class);
        // These literals match EXTRA_LEVEL and EXTRA_GAME_ID in the completion screen, which
        // relaunches the game the same way.
        intent.putExtra("level", level);
        intent.putExtra("game_id", gameId);
        return intent;
    }

    @Override
    protected int countLevels(String key) {
        return GameDataStore.getLevelCount(key);
    }

    @Override
    protected String getDefaultGameId() {
        return "arrange_game";
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.arrange_drag_cards_to_sort);
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.arrange_game_levels);
    }

    @Override
    protected String getFooterText() {
        return getString(R.string.tap_a_level_to_play);
    }

    @Override
    protected String getPlacementId() {
        // This is always operationKeys[0], because every operation choice ends in
        // selectAdditionOperation.
        return selectedOperation;
    }

    @Override
    protected void setupOperationSpinner() {
    }

    @Override
    protected void selectOperation(int index) {
        // The index is ignored, so any choice selects the first operation and then reloads the
        // level info.
        selectAdditionOperation();
        refreshLevelInfo();
    }

    @Override
    protected void selectAdditionOperation() {
        // Requires initLevelData to have filled operationKeys with at least one key.
        selectedOperation = operationKeys[0];
        loadLevels();
    }

    @Override
    protected void restartGame() {
    }

    @Override
    protected void refreshLevelInfo() {
        super.refreshLevelInfo();
        // Overwrites the base class's score and level name with LevelInfo values, but only for a
        // valid, unlocked selection; views missing from the layout are skipped.
        if (hasValidSelection()) {
            LevelInfo levelInfo = new LevelInfo(selectedLevel, this);
            if (scoreText != null) {
                scoreText.setText(String.valueOf(levelInfo.getTargetScore()));
            }
            if (levelNameText != null) {
                levelNameText.setText("Level " + selectedLevel + " - " + levelInfo.getName());
            }
        }
    }
}
