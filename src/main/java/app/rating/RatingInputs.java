/*
 * Immutable holder of the three rating figures, set once in the constructor and read through
 * public final fields.
 */
package app.rating;

/** What the rating score is made of: levels solved, seconds of use and sessions. */
public class RatingInputs {
    public final int solved;
    public final long seconds;
    public final int sessions;

    public RatingInputs(int solved, long seconds, int sessions) {
        this.solved = solved;
        this.seconds = seconds;
        this.sessions = sessions;
    }
}
