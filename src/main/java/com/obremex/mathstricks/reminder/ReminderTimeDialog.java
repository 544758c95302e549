/*
 * Opens a TimePickerDialog at the item's current time. The chosen time goes to onTimeChanged
 * unless another reminder in the list already has it. In that case a toast is shown and onBack is
 * called, as it is for Back and cancel, so the caller always gets one of the two callbacks.
 */
package com.obremex.mathstricks.reminder;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.reminder.ReminderStore.ReminderItem;

import java.util.List;

/**
 * Changes a reminder's time. A time another reminder already has is refused with a message, and
 * that, Back or cancelling returns to the edit dialog through onBack.
 */
public class ReminderTimeDialog {

    public interface TimeDialogListener {
        void onBack();

        void onTimeChanged(int timeInMinutes);
    }

    public static void show(Activity activity, ReminderItem item, List<ReminderItem> all, TimeDialogListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(activity, (view, hour, minute) -> {
            int time = hour * 60 + minute;
            for (ReminderItem other : all) {
                // Reminders are compared by reference, so the item must be the same object that is
                // in the list, or its own unchanged time would count as a clash.
                if (other != item && other.getTimeInMinutes() == time) {
                    Toast.makeText(activity, R.string.this_time_already_exists, Toast.LENGTH_SHORT).show();
                    // On a clash the time is not applied, and control goes back to the edit
                    // dialog.
                    listener.onBack();
                    return;
                }
            }
            listener.onTimeChanged(time);
        }, item.getHour(), item.getMinute(), DateFormat.is24HourFormat(activity));
        // The negative button is replaced, so it reports onBack instead of just closing the
        // dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.back), (d, which) -> listener.onBack());
        dialog.setOnCancelListener(d -> listener.onBack());
        dialog.show();
    }
}
