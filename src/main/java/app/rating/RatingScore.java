/*
 * Scores inputs at 1.5 per solved item, 1 per minute and 2 per session.
 */
package app.rating;

public abstract class RatingScore {

    public static double score(RatingInputs in) {
        return 0
                + in.solved * 1.5
                + in.seconds / 60.0
                + in.sessions * 2
                ;
    }

}
