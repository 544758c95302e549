/*
 * Holds a chapter's ID, title and subtitle and reads its progress from ChapterRepository every
 * time a progress getter is called, so the card shows current figures without being rebuilt. Both
 * progress getters need a Context and rethrow a JSON failure as IllegalStateException.
 */
package app.chapters;

import android.content.Context;

import com.obremex.mathstricks.R;

import org.json.JSONException;

import app.progress.ChapterProgressInfo;
import app.ratingprompt.ChapterRepository;

/**
 * One chapter card of the Workout tab; its progress is read when asked for.
 */
public class ChapterProgress {

    private final int chapterId;
    private final CharSequence title;
    private final CharSequence subtitle;

    public ChapterProgress(int chapterId, CharSequence title, CharSequence subtitle) {
        this.chapterId = chapterId;
        this.title = title;
        this.subtitle = subtitle;
    }

    private ChapterProgressInfo summary(Context ctx) {
        try {
            return ChapterRepository.getChapterSummary(chapterId, ctx);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getChapterId() {
        return chapterId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getProgressPercent(Context ctx) {
        // Reads the summary again on each call; getProgressDetails does its own separate read.
        return summary(ctx).getPercent();
    }

    public CharSequence getProgressDetails(Context ctx) {
        ChapterProgressInfo summary = summary(ctx);
        // Fills the format string with completed, then total, for example 3 and 10 for a chapter
        // with three of its ten levels done.
        return ctx.getString(R.string.chapter_progress_details, summary.getCompleted(), summary.getTotal());
    }
}
