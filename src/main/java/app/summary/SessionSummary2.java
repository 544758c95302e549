/*
 * Counts the correct and wrong answers of a session and passes them, with the chapter, level and
 * answer list, in a Bundle to SessionSummaryBuilder. The Parcelable it builds is kept for the
 * feedback screen.
 */
package app.summary;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.obremex.mathstricks.R;

import java.util.ArrayList;

import app.answers.Answer;
import app.practise.PractiseMode;
import session.SessionSummaryBuilder;

/** The summary of the latest answers of a session, for the adaptive feedback screen. */
public class SessionSummary2 {
    private final Parcelable summary;

    public SessionSummary2(Context context, int level, int chapter, ArrayList<Answer> answers, PractiseMode mode,
                           Object problemType, double averageTime, long elapsedSeconds) {
        // An answer is counted as wrong only when it is not correct and getCorrect() is not null;
        // any other answer is in neither count. Example: answers that are correct, wrong and with
        // no getCorrect value give 1 correct and 1 wrong.
        int correct = 0, wrong = 0;
        for (Answer answer : answers) {
            if (answer.isCorrect()) correct++;
            else if (answer.getCorrect() != null) wrong++;
        }
        Bundle args = new Bundle();
        // The chapter is stored under the key held in the WORKOUT_ID string resource, so the key
        // changes if that resource changes.
        args.putInt(context.getString(R.string.WORKOUT_ID), chapter);
        args.putInt("level", level);
        args.putInt("noOfCorrect", correct);
        args.putInt("noOfIncorrect", wrong);
        // The score is simply the number of correct answers.
        args.putInt("currentScore", correct);
        args.putParcelableArrayList("resultList", answers);
        summary = new SessionSummaryBuilder(context, args).build();
    }

    public Parcelable getParcelableSummary() {
        return summary;
    }
}
