/*
 * Converts the claimed streak milestones between a list of integers and comma-separated text for
 * Room.
 */
package com.obremex.mathstricks.data.database;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.List;

/** Stores the claimed streak milestones as comma-separated text; "" is the empty list. */
public class MilestoneListConverter {
    @TypeConverter
    public static String fromList(List<Integer> milestones) {
        // For example, [3, 7, 30] becomes "3,7,30"; a null or empty list gives "", which toList
        // reads back as an empty list.
        StringBuilder text = new StringBuilder();
        if (milestones != null) {
            for (Integer milestone : milestones) {
                if (text.length() > 0) text.append(',');
                text.append(milestone);
            }
        }
        return text.toString();
    }

    @TypeConverter
    public static List<Integer> toList(String text) {
        List<Integer> milestones = new ArrayList<>();
        if (text != null && !text.isEmpty()) {
            // Each part is trimmed before parsing, so "3, 7" also works; a part that is not a
            // number throws NumberFormatException.
            for (String part : text.split(",")) milestones.add(Integer.parseInt(part.trim()));
        }
        return milestones;
    }
}
