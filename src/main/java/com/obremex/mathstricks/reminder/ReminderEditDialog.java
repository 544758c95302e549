/*
 * Shows an AlertDialog with a checkbox per weekday, starting from the item's days, and hands the
 * result to the listener. The boxes are edited in a local array, and the item's days are replaced
 * only by Save. Change time and Delete pass the item on unchanged, and dismissing the dialog
 * reports onCancel.
 */
package com.obremex.mathstricks.reminder;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.reminder.ReminderStore.ReminderItem;

import java.text.DateFormatSymbols;
import java.util.Set;
import java.util.TreeSet;

/** Edits one reminder's days (Monday first); from here its time can be changed or it can be deleted. */
public class ReminderEditDialog {
    /**
     * These are Calendar day constants in the order shown: MONDAY (2) to SATURDAY (7), then SUNDAY
     * (1).
     */
    private static final int[] WEEK = {2, 3, 4, 5, 6, 7, 1};

    public interface EditDialogListener {
        void onCancel();

        void onChangeTime(ReminderItem item);

        void onDelete(ReminderItem item);

        void onSave(ReminderItem item);
    }

    public static void show(Activity activity, ReminderItem item, EditDialogListener listener) {
        // getWeekdays is indexed by the Calendar constants themselves, so names[2] is Monday;
        // index 0 is not a day.
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        String[] labels = new String[WEEK.length];
        boolean[] checked = new boolean[WEEK.length];
        for (int i = 0; i < WEEK.length; i++) {
            labels[i] = names[WEEK[i]];
            checked[i] = item.getDays().contains(WEEK[i]);
        }
        new AlertDialog.Builder(activity, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(item.getFormattedTime())
                .setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // A fresh sorted set replaces the item's days, so the set the item held before
                    // is never modified.
                    Set<Integer> days = new TreeSet<>();
                    for (int i = 0; i < WEEK.length; i++) if (checked[i]) days.add(WEEK[i]);
                    item.setDays(days);
                    listener.onSave(item);
                })
                .setNeutralButton(R.string.change_time, (dialog, which) -> listener.onChangeTime(item))
                .setNegativeButton(R.string.delete, (dialog, which) -> listener.onDelete(item))
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
