package session;

/** The outcome of a finished practice session: points scored, answers right and wrong, seconds taken. */
public class SessionSummary {
    private final String points;
    private final int correctCount;
    private final int wrongCount;
    private final long timeTaken;

    public SessionSummary(String points, int correctCount, int wrongCount, long timeTaken) {
        this.points = points;
        this.correctCount = correctCount;
        this.wrongCount = wrongCount;
        this.timeTaken = timeTaken;
    }

    public String getPoints() {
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
}
