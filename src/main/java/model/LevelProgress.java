/*
 * Mutable holder of a game's current selection, which ProgressStore saves and loads; several
 * getter and setter pairs are aliases of the same field.
 */
package model;

/**
 * Where the player is in one game: the game id, the chosen category (operation), level and
 * difficulty.
 */
public class LevelProgress {
    private String gameId = "";
    /**
     * Never null through setCategory, which turns null into an empty string; hasValidProgress
     * relies on this.
     */
    private String category = "";
    private int level;
    /**
     * Zero until set, which hasValidProgress treats as no progress.
     */
    private int difficulty;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGame(String gameId) {
        setGameId(gameId);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category == null ? "" : category;
    }

    public String getCategoryKey() {
        return category;
    }

    public String getOperation() {
        return category;
    }

    public void setOperation(String operation) {
        setCategory(operation);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCurrentLevel() {
        return level;
    }

    public void setCurrentLevel(int level) {
        this.level = level;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public boolean hasValidProgress() {
        // Needs a category and a level of at least 1, so a freshly built object fails both checks.
        return !category.isEmpty() && level >= 1;
    }
}
