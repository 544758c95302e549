/*
 * Chapter Summary built from the level total and the count of levels passed.
 */
package app.progress;

import stats.Summary;

/**
 * The progress of one chapter: its levels cleared of its levels.
 */
public class ChapterProgressInfo extends Summary {

    public ChapterProgressInfo(int total, int completed) {
        super(total, completed);
    }
}
