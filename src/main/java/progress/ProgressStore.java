/*
 * Keeps every game's progress in one preferences file, with flat keys of the form
 * gameId.category.level.field for results and gameId.current.field for the selection. Results only
 * ever get better: saveResult merges new values with what getLevelInfo reads. Locks are never
 * stored but worked out on each read from the previous level's completed flag. Summaries scan
 * every key and split it apart again, so an entry whose category contains a dot is skipped.
 */
package progress;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import model.GameResult;
import model.LevelProgress;

/**
 * Saved progress of the games, per game id: the result of each category and level (best stars,
 * best score, completed, difficulty), from which locks follow (level 1 is always open, each
 * passed level opens the next), and the player's current selection.
 */
public class ProgressStore {
    /**
     * One file shared by every instance and game; gameId keeps their keys apart.
     */
    private static final String PREFS = "game_progress";

    private final SharedPreferences prefs;
    private final String gameId;

    public ProgressStore(Context context) {
        this(context, "");
    }

    public ProgressStore(Context context, String gameId) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Null becomes an empty id, which gives keys that start with a dot.
        this.gameId = gameId == null ? "" : gameId;
    }

    /** What is saved for one level. */
    public static class LevelInfo {
        public boolean locked;
        public boolean completed;
        public int difficulty;
        public int stars;
        public int bestScore;

        public boolean isCompleted() {
            return completed;
        }

        public boolean hasStars() {
            return stars > 0;
        }
    }

    /**
     * Filled by getSummary; completed always equals levelsCompleted, and played counts the levels
     * that have a saved stars entry.
     */
    public static class ProgressSummary {
        public int levelsCompleted;
        public int starsEarned;
        public int completed;
        public int bestScore;
        public int played;
    }

    private String levelKey(String category, int level) {
        // Game quiz, category addition and level 3 give quiz.addition.3., and a field name is
        // added after that; a null category gives quiz..3.
        return gameId + "." + (category == null ? "" : category) + "." + level + ".";
    }

    public void saveResult(GameResult result) {
        // Uses the empty category, the one that games without categories read back.
        saveResult(result, "");
    }

    /** Keeps the best stars and score; a passed level stays completed. */
    public void saveResult(GameResult result, String category) {
        String key = levelKey(category, result.getLevelNumber());
        // The old values are read first so a worse replay cannot lower them: 2 saved stars and 1
        // new star keep 2.
        LevelInfo old = getLevelInfo(category, result.getLevelNumber());
        SharedPreferences.Editor editor = prefs.edit()
                .putInt(key + "stars", Math.max(old.stars, result.getStars()))
                .putInt(key + "score", Math.max(old.bestScore, result.getScore()));
        // A failed result never clears completed, and difficulty is written only on a pass, so it
        // keeps the last passed difficulty.
        if (result.isPassed()) {
            editor.putBoolean(key + "completed", true).putInt(key + "difficulty", result.getDifficulty());
        }
        editor.apply();
    }

    public LevelInfo getLevelInfo(int level) {
        return getLevelInfo("", level);
    }

    public LevelInfo getLevelInfo(String category, int level) {
        String key = levelKey(category, level);
        LevelInfo info = new LevelInfo();
        info.completed = prefs.getBoolean(key + "completed", false);
        info.stars = prefs.getInt(key + "stars", 0);
        info.bestScore = prefs.getInt(key + "score", 0);
        info.difficulty = prefs.getInt(key + "difficulty", 0);
        info.locked = !isLevelUnlocked(category, level);
        return info;
    }

    public boolean isLevelCompleted(String category, int level) {
        return prefs.getBoolean(levelKey(category, level) + "completed", false);
    }

    public boolean isLevelUnlocked(int level) {
        return isLevelUnlocked("", level);
    }

    public boolean isLevelUnlocked(String category, int level) {
        // Level 1, and 0 or below, are always open; level 4 opens only once level 3 is completed.
        return level <= 1 || isLevelCompleted(category, level - 1);
    }

    /** The highest open level: 1 plus the levels passed in a row from level 1, at most levelCount. */
    public int getUnlockedLevel(String category, int levelCount) {
        int level = 1;
        while (level < levelCount && isLevelCompleted(category, level)) level++;
        return level;
    }

    public int getUnlockedCount(String category, int levelCount) {
        return getUnlockedLevel(category, levelCount);
    }

    /** How many of the category's levels are completed. */
    public int getClearedLevel(String category, int levelCount) {
        // Gaps count too, so 1, 2 and 4 completed give 3 here, while getUnlockedLevel also gives 3
        // for a different reason.
        int cleared = 0;
        for (int level = 1; level <= levelCount; level++) {
            if (isLevelCompleted(category, level)) cleared++;
        }
        return cleared;
    }

    public void resetLevel(String category, int level) {
        String key = levelKey(category, level);
        // Only this level's entries are removed; later levels keep their data, but level + 1 reads
        // as locked again.
        prefs.edit().remove(key + "completed").remove(key + "stars").remove(key + "score")
                .remove(key + "difficulty").apply();
    }

    /** Completed levels, stars and best score of this game over every category, levels up to totalLevels. */
    public ProgressSummary getSummary(int totalLevels) {
        ProgressSummary summary = new ProgressSummary();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            // Skips other games and this game's current selection; the dot after the id keeps game
            // quiz from matching quiz2.
            if (!key.startsWith(gameId + ".") || key.startsWith(gameId + ".current.")) continue;
            String[] parts = key.substring(gameId.length() + 1).split("\\.");
            // Expects category, level and field; an empty category still gives three parts,
            // because split keeps the empty leading part.
            if (parts.length != 3 || Integer.parseInt(parts[1]) > totalLevels) continue;
            // Every stars entry counts as played, even one with 0 stars, and the best score is the
            // highest over all categories and levels, not a sum.
            if (parts[2].equals("completed")) summary.levelsCompleted++;
            else if (parts[2].equals("stars")) { summary.starsEarned += (Integer) e.getValue(); summary.played++; }
            else if (parts[2].equals("score")) summary.bestScore = Math.max(summary.bestScore, (Integer) e.getValue());
        }
        summary.completed = summary.levelsCompleted;
        return summary;
    }

    public int getTotalStars() {
        return getSummary(Integer.MAX_VALUE).starsEarned;
    }

    public String getProgressLabel() {
        ProgressSummary summary = getSummary(Integer.MAX_VALUE);
        // Shows the completed levels and then the stars, each followed by its symbol, over all
        // levels.
        return summary.levelsCompleted + " \u2713 " + summary.starsEarned + " \u2605";
    }

    /** The current selection saved for a game, or null when none was saved. */
    public LevelProgress getProgress(String game) {
        String key = game + ".current.";
        // Whether a selection exists depends only on the level entry, so the defaults below apply
        // to the other fields alone.
        if (!prefs.contains(key + "level")) return null;
        LevelProgress progress = new LevelProgress();
        progress.setGameId(game);
        progress.setLevel(prefs.getInt(key + "level", 1));
        progress.setCategory(prefs.getString(key + "category", ""));
        progress.setDifficulty(prefs.getInt(key + "difficulty", 0));
        return progress;
    }

    public void saveProgress(String game, LevelProgress progress) {
        String key = game + ".current.";
        // Overwrites the game's previous selection; the category is never null when set through
        // setCategory, which turns null into an empty string.
        prefs.edit().putInt(key + "level", progress.getLevel())
                .putString(key + "category", progress.getCategory())
                .putInt(key + "difficulty", progress.getDifficulty()).apply();
    }

    public LevelProgress load(String game) {
        return getProgress(game);
    }

    public void save(String game, LevelProgress progress) {
        saveProgress(game, progress);
    }
}
