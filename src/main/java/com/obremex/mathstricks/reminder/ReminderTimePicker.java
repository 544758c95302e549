/*
 * Opens a TimePickerDialog set to the current hour and minute, in the device's 12- or 24-hour
 * format. A confirmed time is passed on as minutes since midnight, for example 18:45 as 1125;
 * cancelling reports onCancel.
 */
package com.obremex.mathstricks.reminder;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;

import java.util.Calendar;

/** Asks for the time of a new reminder, starting at the current time. */
public class ReminderTimePicker {

    public interface TimePickListener {
        void onCancel();

        void onTimePicked(int timeInMinutes);
    }

    public static void show(Activity activity, TimePickListener listener) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(activity,
                (view, hour, minute) -> listener.onTimePicked(hour * 60 + minute),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
        dialog.setOnCancelListener(d -> listener.onCancel());
        dialog.show();
    }
}
