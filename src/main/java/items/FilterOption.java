/*
 * Pairs a chapter's string resource id with the text it resolves to, so a spinner lists the text
 * and the chosen item gives back the id.
 */
package items;

import android.content.Context;

/**
 * A spinner entry that filters by chapter. Its label id is the chapter id, and toString gives
 * the label the spinner shows.
 */
public class FilterOption {

    private final int labelResId;
    private final String code;
    private final String label;

    public FilterOption(int labelResId, String code, Context ctx) {
        this.labelResId = labelResId;
        this.code = code;
        this.label = ctx.getString(labelResId);
    }

    public Integer getChapterId() {
        return labelResId;
    }

    @Override
    public String toString() {
        return label;
    }
}
