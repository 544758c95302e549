/*
 * Turns the outcome of a task into a Recommendation whose message comes from string resources; the
 * switch is offered only after a task not cleared.
 */
package recommendation;

import android.content.Context;

import com.obremex.mathstricks.R;

import app.practise.PractiseMode;

/** Suggests practice after a task not passed, the next level after one passed. */
public class RecommendationLoader {
    private final Context context;

    public RecommendationLoader(Context context) {
        this.context = context;
    }

    public Recommendation load(PractiseMode mode, int difficulty, int taskMode, int workoutId, int level, boolean notCleared) {
        if (notCleared) return new Recommendation(context.getString(R.string.recommend_practice), true);
        // The level named is the following one, e.g. finishing level 4 suggests level 5.
        return new Recommendation(context.getString(R.string.recommend_next_level, level + 1), false);
    }
}
