/*
 * Holds one question's record through a session and carries it between screens as a Parcelable.
 * The question and the expected answer are fixed at construction. The typed input, status icon,
 * texts, timings and verdict are filled in afterwards through setters. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package app.answers;

import android.os.Parcel;
import android.os.Parcelable;

/** One question of a session: what was asked, typed and expected, whether it was right, the time taken. */
public class Answer implements Parcelable {
    private final String question;
    private final String correctAnswer;
    private String userInput;
    /**
     * Stored as given and returned by getStatusIcon; this class does nothing else with it.
     */
    private int statusIcon;
    private String resultText;
    private String feedbackText;
    private String timeText;
    private float timeTaken;
    private double problemDuration;
    /** Null while the question is open. */
    private Boolean correct;

    public Answer(String question, String correctAnswer) {
        this.question = question;
        this.correctAnswer = correctAnswer;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Adding or moving a field in one
     * method but not the other shifts every later read.
     */
    private Answer(Parcel in) {
        question = in.readString();
        correctAnswer = in.readString();
        userInput = in.readString();
        statusIcon = in.readInt();
        resultText = in.readString();
        feedbackText = in.readString();
        timeText = in.readString();
        timeTaken = in.readFloat();
        problemDuration = in.readDouble();
        // readValue restores null as well as true or false, so an open question stays open after
        // the trip through the parcel.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(question);
        out.writeString(correctAnswer);
        out.writeString(userInput);
        out.writeInt(statusIcon);
        out.writeString(resultText);
        out.writeString(feedbackText);
        out.writeString(timeText);
        out.writeFloat(timeTaken);
        out.writeDouble(problemDuration);
        // writeValue is used instead of a primitive boolean write so that a null verdict survives.
        out.writeValue(correct);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild Answers, including arrays of them, from a parcel.
     */
    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public String getQuestion() {
        return question;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    /** The typed answer, or null when nothing was typed. */
    public String getAnswer() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public int getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(int statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    public void setProblemDuration(double problemDuration) {
        this.problemDuration = problemDuration;
    }

    /**
     * An open question (null) counts as not correct; use getCorrect to tell an open question from
     * a wrong one.
     */
    public boolean isCorrect() {
        return Boolean.TRUE.equals(correct);
    }

    public Boolean getCorrect() {
        return correct;
    }

    /**
     * Takes a primitive, so once a verdict is set this class offers no way to put it back to null.
     */
    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
