/*
 * Holds one level row's number, title and its passed and unlocked flags as they stood when the
 * list was built; none of the values can change afterwards.
 */
package app.model;

/**
 * One level row of a chapter's level list.
 */
public class ChapterItem {

    private final int level;
    private final String title;
    private final boolean passed;
    private final boolean unlocked;

    public ChapterItem(int level, String title, boolean passed, boolean unlocked) {
        this.level = level;
        this.title = title;
        this.passed = passed;
        this.unlocked = unlocked;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
