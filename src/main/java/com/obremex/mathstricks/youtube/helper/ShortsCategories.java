/*
 * Maps category ids to a display name and a colour through three parallel lists, so the same index
 * in CATEGORIES, NAMES and COLORS must stay aligned. An id that is not in the list, such as the
 * All chip's, falls back to the id itself for the name and to the neutral colour.
 */
package com.obremex.mathstricks.youtube.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;

import java.util.Arrays;
import java.util.List;

/** The video categories (one per kind of trick): their ids, names, icon and colours. */
public class ShortsCategories {
    /**
     * The order here is the order returned by getAllCategories, and the indexes used for NAMES and
     * COLORS.
     */
    private static final List<String> CATEGORIES = Arrays.asList(
            "addition", "subtraction", "multiplication", "division", "squaring", "cubing");
    private static final int[] NAMES = {R.string.video_category_addition, R.string.video_category_subtraction,
            R.string.video_category_multiplication, R.string.video_category_division,
            R.string.video_category_squaring, R.string.video_category_cubing};
    private static final int[] COLORS = {R.color.video_category_addition, R.color.video_category_subtraction,
            R.color.video_category_multiplication, R.color.video_category_division,
            R.color.video_category_squaring, R.color.video_category_cubing};

    public static List<String> getAllCategories() {
        return CATEGORIES;
    }

    public static String getCategoryName(Context context, String categoryId) {
        int i = CATEGORIES.indexOf(categoryId);
        // An unknown id is shown as it is rather than throwing.
        return i < 0 ? categoryId : context.getString(NAMES[i]);
    }

    public static Drawable getCategoryIcon(Context context, String categoryId) {
        return ContextCompat.getDrawable(context, R.drawable.ic_video_category);
    }

    /** The category's colour; the All chip and unknown ids get the neutral one. */
    public static ColorStateList getCategoryColor(Context context, String categoryId) {
        // indexOf gives -1 for the All chip and for any unknown id, which selects
        // video_category_all.
        int i = CATEGORIES.indexOf(categoryId);
        return ColorStateList.valueOf(ContextCompat.getColor(context, i < 0 ? R.color.video_category_all : COLORS[i]));
    }
}
