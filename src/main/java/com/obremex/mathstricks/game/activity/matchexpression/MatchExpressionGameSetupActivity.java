/*
 * Supplies the level-select screen for the match-expression game by filling the hooks of
 * LevelSelectActivity. Level counts, stars and times come from LevelScores, while names, details
 * and scores come from a MatchLevel built per call; categories come from GameCategory. Choosing a
 * level yields an intent for MatchExpressionActivity carrying category, level and game id, the
 * same extras the result screen sends. The mixed category opens once any basic category has level
 * 3 completed.
 */
package com.obremex.mathstricks.game.activity.matchexpression;

import app.game.LevelSelectActivity;

import android.content.Intent;
import com.obremex.mathstricks.R;
import levels.MatchLevel;
import model.GameCategory;
import engine.LevelScores;

public class MatchExpressionGameSetupActivity extends LevelSelectActivity {

  @Override
  protected int countLevels(String op) {
    return LevelScores.getLevelCount(op);
  }

  @Override
  protected int getStarCount(String op, int level) {
    return LevelScores.getStars(op, level);
  }

  @Override
  protected String getLevelName(String operation, int level) {
    GameCategory category = GameCategory.fromKey(operation);
    // A new MatchLevel is built on every call, so names, details and scores are never cached.
    return new MatchLevel(category, level, this).getName();
  }

  @Override
  protected String getLevelDetail(String op, int level) {
    GameCategory category = GameCategory.fromKey(op);
    return new MatchLevel(category, level, this).getLevelInfo(category, level).getDetail();
  }

  @Override
  protected int getLevelScore(String op, int level) {
    GameCategory category = GameCategory.fromKey(op);
    return new MatchLevel(category, level, this).getScore();
  }

  @Override
  protected int getLevelTime(String op, int level) {
    // Time comes from LevelScores, while the score comes from MatchLevel.
    return new LevelScores(this, op, level).getTime();
  }

  @Override
  protected String getOperationLabel(String op) {
    GameCategory category = GameCategory.fromKey(op);
    return category.getDescription();
  }

  @Override
  protected Intent createLevelIntent(String op, int level) {
    Intent intent = new Intent(this, MatchExpressionActivity.class);
    intent.putExtra("category", op);
    intent.putExtra("level", level);
    // gameId is inherited from LevelSelectActivity; these keys match the extras the result screen
    // sends for replay and next level.
    intent.putExtra("game_id", gameId);
    return intent;
  }

  @Override
  protected int getSetupLayoutResId() {
    return R.layout.game_setup_design_5;

  }

  @Override
  protected String getGameId() {
    // Returns the same string resource that getDefaultGameId reads.
    return getDefaultGameId();
  }

  @Override
  protected String getSubtitleText() {
    return getString(R.string.game_name_match_expression);
  }

  @Override
  protected String getDefaultGameId() {
    return getString(R.string.id_game_match_expression);
  }

  @Override
  protected String getHeaderText() {
    return getString(R.string.matchExpressionGameSelect_select_level_text);
  }

  @Override
  protected String getFooterText() {
    return getString(R.string.matchExpressionGameSelect_choose_operation_level);
  }

  @Override
  protected String getSelectedOperation() {
    return selectedOperation;
  }

  @Override
  protected int getSelectedLevel() {
    return selectedLevel;
  }

  /**
   * Nothing extra needs clearing when the selection is cleared.
   */
  @Override
  protected void onSelectionCleared() {
  }

  @Override
  protected void refreshLevelInfo() {
    super.refreshLevelInfo();
    // After the base refresh, the score and star texts are replaced with this game's values, but
    // only when a category and level are selected.
    if (hasValidSelection()) {
      scoreText.setText(getString(R.string.gameLabeStatInfo_scoreText, getLevelScore(selectedOperation, selectedLevel)));
      starCountText.setText(getString(R.string.gameLabeStatInfo_starCountText, getStarCount(selectedOperation, selectedLevel)));
    }

  }

  // ─── Hook: Data Init ──────────────────────────────────────────────

  @Override
  protected void initLevelData() {
    // All three arrays are filled from GameCategory; only the symbols need the context.
    operationKeys = GameCategory.getKeys();

    operationSymbols = GameCategory.getSymbols(this);

    operationNames = GameCategory.getNames();
  }

  // ─── Hook: Mixed Unlock ───────────────────────────────────────────

  @Override
  protected boolean isMixedUnlocked() {
    String[] ops = {
        GameCategory.ADDITION.getKey(),
        GameCategory.SUBTRACTION.getKey(),
        GameCategory.MULTIPLICATION.getKey(),
        GameCategory.DIVISION.getKey()
    };
    // Counts the basic categories whose level 3 is completed. One is enough, so completing level 3
    // of addition alone unlocks mixed.
    int completed = 0;
    for (String op : ops) {
      if (levelRules.isLevelCompleted(op, 3))
        completed++;
    }
    return completed >= 1;
  }
}
