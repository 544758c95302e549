/*
 * Builds a score card from the points alone: the points count as wins and decide the rank. They
 * also fill the headline, and the subtext embeds the rank.
 */
package cards;

import android.content.Context;

import com.obremex.mathstricks.R;

import app.practise.PractiseMode;

/** Turns a task's points into the score card: a headline, a line under it, the wins and a rank. */
public class ScoreCalculator {
    private final Context context;
    private final int points;

    public ScoreCalculator(Context context, int workoutId, int level, PractiseMode mode, int points, boolean isPractise) {
        this.context = context;
        this.points = points;
    }

    /** Ranks by points: under 5 Beginner, under 10 Skilled, else Expert. */
    public ScoreResult calculate() {
        ScoreResult result = new ScoreResult();
        result.wins = points;
        // For example, 7 points is not under 5 but is under 10, so the rank is Skilled.
        result.rank = context.getString(points < 5 ? R.string.rank_beginner : points < 10 ? R.string.rank_skilled : R.string.rank_expert);
        result.headline = context.getString(R.string.score_headline, points);
        // Needs the rank, so it must come after the rank is set.
        result.subtext = context.getString(R.string.score_subtext, result.rank);
        return result;
    }

    public static class ScoreResult {
        public String headline;
        public String subtext;
        public int wins;
        public String rank;
    }
}
