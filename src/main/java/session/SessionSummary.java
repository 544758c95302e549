/*
 * Immutable result of a practice session, built by SessionSummaryBuilder and passed between
 * screens as a Parcelable. The caller supplies the counts and time. Percentages, texts and the
 * per-question series are derived on each call from those fields and the answer list. Several
 * getters return the same field under different names.
 */
package session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.answers.Answer;

/** The outcome of a finished practice session: points scored, answers right and wrong, seconds taken. */
public class SessionSummary implements Parcelable {
    /**
     * Score kept as text; the builder fills it with String.valueOf of the score.
     */
    private final String points;
    private final int correctCount;
    private final int wrongCount;
    /**
     * Whole seconds; the builder rounds the sum of the per-answer times.
     */
    private final long timeTaken;
    /**
     * Every question asked, judged or not, in order; getCompletionPercent, getDetailText and
     * getExtraText all divide or count by its size.
     */
    private final ArrayList<Answer> answers;
    private final String title;
    private final String message;

    /**
     * Short form for a summary with no answers, title or message; its completion, per-question
     * time and timeline then come out as 0 or empty.
     */
    public SessionSummary(String points, int correctCount, int wrongCount, long timeTaken) {
        this(points, correctCount, wrongCount, timeTaken, new ArrayList<>(), "", "");
    }

    public SessionSummary(String points, int correctCount, int wrongCount, long timeTaken,
                          ArrayList<Answer> answers, String title, String message) {
        this.points = points;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;
        this.timeTaken = timeTaken;
        this.answers = answers;
        this.title = title;
        this.message = message;
    }

    public String getPoints() {
        return points;
    }

    public String getScore() {
        return points;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** Percent of the judged answers that were right, e.g. 3 right and 1 wrong give 75.0. */
    public double getAccuracy() {
        int judged = correctCount + wrongCount;
        // With no judged answers this returns 0 rather than dividing by zero.
        return judged == 0 ? 0 : correctCount * 100.0 / judged;
    }

    public int getPercentCorrect() {
        // Math.round rounds halves up, e.g. 2 right of 3 gives 66.67 and so 67.
        return (int) Math.round(getAccuracy());
    }

    /** Percent of the questions asked that were judged. */
    public double getCompletionPercent() {
        // E.g. 8 judged of 10 asked gives 80.0; an empty list gives 0.
        return answers.isEmpty() ? 0 : (correctCount + wrongCount) * 100.0 / answers.size();
    }

    public String getDetailText() {
        return correctCount + "/" + answers.size();
    }

    public String getSummaryText() {
        return timeTaken + "s";
    }

    /** Seconds per question. */
    public String getExtraText() {
        // E.g. 45 seconds over 10 questions prints 4.5s; the decimal sign follows the device
        // locale.
        return String.format(Locale.getDefault(), "%.1fs", answers.isEmpty() ? 0f : (float) timeTaken / answers.size());
    }

    public int getSuccessCount() {
        return correctCount;
    }

    public int getFailureCount() {
        return wrongCount;
    }

    /** Seconds taken by each question in turn. */
    public float[] getLinePoints() {
        float[] points = new float[answers.size()];
        // Uses each Answer's own time, so these points sum to the unrounded total rather than to
        // timeTaken.
        for (int i = 0; i < points.length; i++) points[i] = answers.get(i).getTimeTaken();
        return points;
    }

    public float[] getTimeline() {
        return getLinePoints();
    }

    public SessionSummary getStatistics() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // CREATOR reads the fields back in exactly this order, so adding or moving a field means
        // changing both places.
        out.writeString(points);
        out.writeInt(correctCount);
        out.writeInt(wrongCount);
        out.writeLong(timeTaken);
        out.writeTypedList(answers);
        out.writeString(title);
        out.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SessionSummary> CREATOR = new Creator<SessionSummary>() {
        @Override
        public SessionSummary createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which keeps these reads in the order
            // writeToParcel wrote them; the answers are rebuilt through Answer.CREATOR.
            return new SessionSummary(in.readString(), in.readInt(), in.readInt(), in.readLong(),
                    in.createTypedArrayList(Answer.CREATOR), in.readString(), in.readString());
        }

        @Override
        public SessionSummary[] newArray(int size) {
            return new SessionSummary[size];
        }
    };
}
