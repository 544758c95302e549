/*
 * Provides the level-selection screen for the fill-both-blanks game by filling in
 * LevelSelectActivity's hooks. It supplies the game id "both_blanks", its texts and layout, and
 * per-level stars, accuracy, score and time from LevelCatalog. Picking a level opens the game
 * screen with the category, level and game id extras.
 */
package com.obremex.mathstricks.game.activity.fillbothblanks;

import android.content.Intent;
import android.view.View;

import com.obremex.mathstricks.R;

import labels.LevelLabels;
import levels.LevelCatalog;
import model.GameCategory;
import app.game.LevelSelectActivity;

public class FillBothBlanksGameSetupActivity extends LevelSelectActivity {
    @Override
    protected void showStatsRows() {
        super.showStatsRows();
        // The base class shows the stats rows first, and the third row is then hidden for this
        // game.
        statsRow3.setVisibility(View.GONE);
    }

    @Override
    protected Intent createLevelIntent(String operation, int level) {
        Intent intent = new Intent(this, FillBothBlanksActivity.class);
        intent.putExtra("category", operation);
        intent.putExtra("level", level);
        intent.putExtra("game_id", gameId);
        return intent;
    }

    @Override
    protected int getStarCount(String operation, int level) {
        return LevelCatalog.getStarCount(operation, level);
    }

    @Override
    protected String getOperationLabel(String operation) {
        return GameCategory.fromKey(operation).getLabel();
    }

    @Override
    protected String getDefaultGameId() {
        return "both_blanks";
    }

    @Override
    protected String getSubtitleText() {
        return getString(R.string.both_blanks_category_subtitle);
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.both_blanks_category_header);
    }

    @Override
    protected String getFooterText() {
        return getString(R.string.both_blanks_category_footer);
    }

    @Override
    protected String getPlacementId() {
        // The ad placement is keyed by the currently selected operation.
        return selectedOperation;
    }

    @Override
    protected int getSetupLayoutResId() {
        return R.layout.both_blanks_category_selection;
    }

    @Override
    protected String getGameId() {
        return getDefaultGameId();
    }

    @Override
    protected String getLevelName(String operation, int level) {
        return LevelLabels.getLevelName(this, operation, level);
    }

    @Override
    protected int getGameIndex() {
        // Returns the selected level as the game index.
        return selectedLevel;
    }

    @Override
    protected int countLevels(String operation) {
        return LevelCatalog.getLevelCount(operation);
    }

    @Override
    protected String getLevelDetail(String operation, int level) {
        // Each call builds a new LevelCatalog for that level. A required accuracy of 80, for
        // example, shows as "80% " followed by the localized label.
        LevelCatalog data = new LevelCatalog(this, operation, level);
        return data.getRequiredAccuracy() + "% " + getString(R.string.both_blanks_accuracy_levels);
    }

    @Override
    protected int getLevelScore(String operation, int level) {
        LevelCatalog data = new LevelCatalog(this, operation, level);
        return data.getTargetScore();
    }

    @Override
    protected int getLevelTime(String operation, int level) {
        LevelCatalog data = new LevelCatalog(this, operation, level);
        return data.getTimeLimit();
    }

    @Override
    protected void restartGame() {
    }

    @Override
    protected void initLevelData() {
        operationKeys = GameCategory.getOperationKeys();
        operationSymbols = GameCategory.getOperationSymbols(this);
        operationNames = GameCategory.getOperationNames();
    }

    @Override
    protected boolean isMixedUnlocked() {
        // Mixed unlocks once any one of the four basic operations has at least 3 unlocked levels,
        // each counted against that operation's own level total.
        String[] basic = {"addition", "subtraction", "multiplication", "division"};
        for (String op : basic) {
            if (levelRules.getUnlockedCount(op, countLevels(op)) >= 3)
                return true;
        }
        return false;
    }
}
