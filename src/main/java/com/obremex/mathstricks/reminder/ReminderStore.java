/*
 * Keeps the reminder settings in their own preferences file and turns them into AlarmManager
 * alarms. getReminders and saveReminders convert the JSON list to and from ReminderItem objects.
 * Saving the list or the note does not touch the alarms; setEnabled and direct calls to
 * rescheduleAll are what apply changes. Each alarm's request code is remembered in "alarm_codes",
 * so the next rescheduleAll can cancel them even after their reminder has been removed.
 */
package com.obremex.mathstricks.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.receiver.NotificationReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user's practice reminders: the master switch, the list (as JSON) and the note, kept in the
 * "reminder_settings" preferences. rescheduleAll sets one weekly alarm per enabled reminder and
 * day, each firing NotificationReceiver, and cancels the alarms it set before.
 */
public class ReminderStore {
    private static final String PREFS = "reminder_settings";
    /**
     * These are Calendar day constants with Monday first, and they set the display order in
     * getDaysDisplay.
     */
    private static final int[] WEEK = {2, 3, 4, 5, 6, 7, 1};

    private final Context context;
    private final SharedPreferences prefs;

    public ReminderStore(Context context) {
        // The application context is kept so that alarms and preferences do not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    /** Stores the switch and applies it to the alarms at once: off cancels them all. */
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
        rescheduleAll();
    }

    public List<ReminderItem> getReminders() {
        List<ReminderItem> list = new ArrayList<>();
        try {
            // A missing key gives "[]", which is an empty list.
            JSONArray array = new JSONArray(prefs.getString("reminders", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ReminderItem item = new ReminderItem();
                item.setTimeInMinutes(o.getInt("time"));
                item.setEnabled(o.getBoolean("enabled"));
                Set<Integer> days = new TreeSet<>();
                JSONArray d = o.getJSONArray("days");
                for (int j = 0; j < d.length(); j++) days.add(d.getInt(j));
                item.setDays(days);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Replaces the whole stored list. It does not reschedule anything, so callers must call
     * rescheduleAll for the alarms to follow.
     */
    public void saveReminders(List<ReminderItem> reminders) {
        JSONArray array = new JSONArray();
        try {
            for (ReminderItem r : reminders) {
                // With a TreeSet, the days are written in ascending order.
                array.put(new JSONObject().put("time", r.getTimeInMinutes())
                        .put("enabled", r.isEnabled()).put("days", new JSONArray(r.getDays())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a JSONException, and then saves only the entries added before the
        // error.
        prefs.edit().putString("reminders", array.toString()).apply();
    }

    public String getNote() {
        return prefs.getString("note", "");
    }

    /**
     * Alarms that are already set keep the note from the last rescheduleAll, so a new note reaches
     * them only after the next reschedule.
     */
    public void setNote(String note) {
        prefs.edit().putString("note", note).apply();
    }

    /**
     * Cancels the alarms set before, then, with the switch on, sets a weekly alarm for each day of
     * each enabled reminder at its next occurrence. Like AppConfig.scheduleReminder, it resets the
     * receiver's "notification_count".
     */
    public void rescheduleAll() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on component and request code, and extras are ignored, so a rebuilt
        // intent carrying a newer note still cancels the old alarm.
        for (String code : prefs.getStringSet("alarm_codes", new HashSet<>())) {
            alarmManager.cancel(alarmIntent(Integer.parseInt(code)));
        }
        Set<String> codes = new HashSet<>();
        // With the switch off, no alarms are set and an empty set of codes is stored.
        if (isEnabled()) {
            for (ReminderItem r : getReminders()) {
                if (!r.isEnabled()) continue;
                for (int day : r.getDays()) {
                    // Each day is a single digit from 1 to 7, so the code is unique per time and
                    // day. For example, 07:30 (450 minutes) on Monday (2) gives 4502. Two enabled
                    // reminders at the same time share codes, and the later alarm replaces the
                    // earlier one.
                    int code = r.getTimeInMinutes() * 10 + day;
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(r, day),
                            7 * AlarmManager.INTERVAL_DAY, alarmIntent(code));
                    codes.add(String.valueOf(code));
                }
            }
        }
        // These codes are exactly the alarms set by this call, and the next call cancels them.
        prefs.edit().putStringSet("alarm_codes", codes).apply();
        // Sets the counter back to 0 in the same default preferences that NotificationReceiver
        // reads, so the limit starts again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notification_count", 0).apply();
    }

    private PendingIntent alarmIntent(int code) {
        Intent intent = new Intent(context, NotificationReceiver.class)
                .putExtra(NotificationReceiver.EXTRA_NOTE, getNote());
        // UPDATE_CURRENT puts the current note into a PendingIntent that already exists for this
        // code.
        return PendingIntent.getBroadcast(context, code, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The next time, strictly after now, that falls on the given Calendar day at the reminder's time. */
    private static long nextTime(ReminderItem r, int day) {
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // This moves to the given day within the current calendar week, which can fall before now.
        cal.set(Calendar.DAY_OF_WEEK, day);
        cal.set(Calendar.HOUR_OF_DAY, r.getHour());
        cal.set(Calendar.MINUTE, r.getMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Both times lie in the same week, so they are less than 7 days apart and one week ahead
        // is always later than now. Example: on a Wednesday at 10:00, Monday 08:00 of this week
        // has passed, so the alarm is set for the next Monday.
        if (cal.getTimeInMillis() <= now) cal.add(Calendar.DAY_OF_YEAR, 7);
        return cal.getTimeInMillis();
    }

    /** One reminder: a time of day in minutes since midnight, Calendar days (1 = Sunday) and a switch. */
    public static class ReminderItem {
        /**
         * Minutes since midnight; the pickers produce hour * 60 + minute, from 0 to 1439.
         */
        private int timeInMinutes;
        /**
         * Calendar day constants, as used by WEEK, by the dialog and by rescheduleAll.
         */
        private Set<Integer> days = new TreeSet<>();
        /**
         * A new reminder is enabled until it is switched off.
         */
        private boolean enabled = true;

        public int getTimeInMinutes() {
            return timeInMinutes;
        }

        public void setTimeInMinutes(int timeInMinutes) {
            this.timeInMinutes = timeInMinutes;
        }

        public int getHour() {
            // 450 minutes gives hour 7 and minute 30, shown as "07:30" by getFormattedTime.
            return timeInMinutes / 60;
        }

        public int getMinute() {
            return timeInMinutes % 60;
        }

        public Set<Integer> getDays() {
            // This is the live set, so changes to it change the item.
            return days;
        }

        public void setDays(Set<Integer> days) {
            // The given set is stored as it is, without a copy.
            this.days = days;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getFormattedTime() {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%02d:%02d", getHour(), getMinute());
        }

        /** The chosen days' short names, Monday first. */
        public String getDaysDisplay() {
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            StringBuilder sb = new StringBuilder();
            for (int day : WEEK) {
                if (!days.contains(day)) continue;
                if (sb.length() > 0) sb.append(", ");
                sb.append(names[day]);
            }
            return sb.toString();
        }

        /**
         * The checks run in this order: none, all seven, Monday to Friday, otherwise the short
         * names.
         */
        public CharSequence getDaysText(Context context) {
            if (days.isEmpty()) return context.getString(R.string.no_days_selected);
            if (days.size() == 7) return context.getString(R.string.every_day);
            // Five days with neither Sunday (1) nor Saturday (7) can only be Monday to Friday.
            if (days.size() == 5 && !days.contains(1) && !days.contains(7)) return context.getString(R.string.weekdays);
            return getDaysDisplay();
        }

        /** Gives the dialogs a sorted copy of the days, which they may change freely. */
        public void prepareForEdit() {
            days = new TreeSet<>(days);
        }
    }
}
