/*
 * Reads the answers, counts, chapter id, level and score from the arguments bundle and turns them
 * into a SessionSummary with a level title and a graded message from resources.
 */
package session;

import android.content.Context;
import android.os.Bundle;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import app.answers.Answer;
import app.ratingprompt.ChapterRepository;

/** Makes the summary of a session from the bundle PractiseFragment.finishSession fills. */
public class SessionSummaryBuilder {
    private final Context context;
    private final Bundle args;

    public SessionSummaryBuilder(Context context, Bundle args) {
        this.context = context;
        this.args = args;
    }

    public SessionSummary build() {
        ArrayList<Answer> answers = args.getParcelableArrayList("resultList");
        // A missing list is treated as an empty session, so the loop and the summary's list sizes
        // still work.
        if (answers == null) answers = new ArrayList<>();
        float seconds = 0;
        for (Answer answer : answers) seconds += answer.getTimeTaken();
        int correct = args.getInt("noOfCorrect");
        int wrong = args.getInt("noOfIncorrect");
        // The bundle key for the chapter id is itself a string resource; id 0 means no chapter, so
        // no title is looked up and the title stays empty.
        int chapterId = args.getInt(context.getString(R.string.WORKOUT_ID));
        int level = args.getInt("level");
        String title = chapterId == 0 ? "" : ChapterRepository.getLevelTitle(chapterId, level, context);
        int judged = correct + wrong;
        // Good at 80% or more, fair at 50% or more, else low; e.g. 7 right of 10 is fair.
        // Cross-multiplying in integers avoids floating point, and zero judged answers count as
        // low.
        int message = judged > 0 && correct * 10 >= judged * 8 ? R.string.summary_message_good
                : judged > 0 && correct * 2 >= judged ? R.string.summary_message_fair : R.string.summary_message_low;
        return new SessionSummary(String.valueOf(args.getInt("currentScore")), correct, wrong, Math.round(seconds),
                answers, title, context.getString(message));
    }
}
