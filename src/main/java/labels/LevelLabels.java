/*
 * Looks up a level's display name through its difficulty star count.
 */
package labels;

import android.content.Context;

import com.obremex.mathstricks.R;

import levels.LevelCatalog;

/**
 * Display names of the fill-both-blanks levels, one per difficulty.
 */
public class LevelLabels {
    public static String getLevelName(Context context, String operation, int level) {
        String[] names = context.getResources().getStringArray(R.array.both_blanks_level_names);
        // Stars 1 to 3 index entries 0 to 2; level 5 has (5 + 2) / 3 = 2 stars, so it gets the
        // second name.
        return names[LevelCatalog.getStarCount(operation, level) - 1];
    }
}
