/*
 * Robolectric tests drive the reminder settings screen, opened from Settings' reminder row. They
 * cover adding a reminder, presets, editing, deleting with undo, row rebinding, saving alarms, the
 * master switch, the note counter and the status card. open sets the shared controller and
 * activity fields that every helper uses, so it must run first in each test. Snackbars queue one
 * at a time: click idles 4 s before each tap so an earlier Snackbar times out, and snack reads the
 * newest one from the content view. Alarms are checked through ShadowAlarmManager, and firing one
 * posts a notification carrying the note text.
 */
package com.obremex.mathstricks.reminder;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obremex.mathstricks.R;
import com.obremex.mathstricks.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the screen after changing a permission.
     */
    private ActivityController<ReminderSettingsActivity> controller;
    private ReminderSettingsActivity activity;

    /**
     * One second covers dialog actions and list updates after a tap.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the screen from Settings' reminder row and turns reminders on when asked. */
    private void open(boolean permission, boolean on) {
        // The Snackbar queue is process-wide and holds a waiting Snackbar only weakly: one left
        // showing by an earlier test, its timeout gone with that test's looper, would make the
        // first one here wait, and a garbage collection could drop it.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        // Granted before the screen is built, so it sees the permission from the start.
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rowReminder).performClick();
        // Built from the intent Settings started, which shows that the row leads to this screen.
        controller = Robolectric.buildActivity(ReminderSettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        activity = controller.get();
        if (on) click(R.id.reminderSwitch);
    }

    /** Lets a Snackbar that shows time out first, so that the next one shows at once. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void click(int id) {
        // The 4 s settle comes before the tap, so any Snackbar the tap shows appears at once
        // rather than waiting.
        settle();
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rvReminders);
    }

    private View row(int position) {
        RecyclerView list = list();
        // An exact 1080×5000 size makes the list bind every row in these tests; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The newest Snackbar's text, once a Snackbar it replaces has gone. */
    private TextView snack() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the newest Snackbar being the last child of the content view.
        return content.getChildAt(content.getChildCount() - 1).findViewById(com.google.android.material.R.id.snackbar_text);
    }

    private AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        alert().getButton(button).performClick();
        idle();
    }

    private void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time on the picker itself, then confirms it.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void addPresets() {
        // The presets dialog, once confirmed, adds the 09:00 and 19:00 reminders.
        click(R.id.btnPresets);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addedReminderShowsAndItsTimeIsRefusedAgain() {
        open(true, true);
        click(R.id.fabAddReminder);
        pickTime(7, 15);
        // A new reminder defaults to weekdays, and the Snackbar confirms it.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("07:15", text(row(0), R.id.tvTitle));
        assertEquals(activity.getString(R.string.weekdays), text(row(0), R.id.tvDays));
        assertEquals(activity.getString(R.string.reminder_added), snack().getText().toString());

        // Choosing the same 07:15 again is refused, and the count stays at 1.
        click(R.id.fabAddReminder);
        pickTime(7, 15);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.this_time_already_exists), snack().getText().toString());
    }

    @Test
    public void presetsAddTheTwoCommonTimesOnce() {
        open(true, true);
        addPresets();
        assertEquals("2 preset reminders added", snack().getText().toString());
        assertEquals("09:00", text(row(0), R.id.tvTitle));
        assertEquals(activity.getString(R.string.every_day), text(row(1), R.id.tvDays));
        addPresets();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.all_preset_reminders_already_exist), snack().getText().toString());
    }

    @Test
    public void editChangesDaysAndTime() {
        open(true, true);
        addPresets();
        settle();
        row(0).findViewById(R.id.btnEdit).performClick();
        // Item 5 of the day list is Saturday; ticking it adds Sat to the weekdays already set.
        alert().getListView().performItemClick(null, 5, 5); // Saturday
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mon, Tue, Wed, Thu, Fri, Sat", text(row(0), R.id.tvDays));
        assertEquals(activity.getString(R.string.reminder_updated), snack().getText().toString());

        row(0).findViewById(R.id.btnEdit).performClick();
        // The neutral button opens the time picker from the edit dialog.
        press(DialogInterface.BUTTON_NEUTRAL);
        pickTime(19, 0); // taken by the other reminder: back to the edit dialog
        assertEquals("09:00", text(row(0), R.id.tvTitle));
        press(DialogInterface.BUTTON_NEUTRAL);
        pickTime(8, 30);
        assertEquals("08:30", text(row(0), R.id.tvTitle));
        assertEquals("Reminder time changed to 08:30", snack().getText().toString());
    }

    @Test
    public void deleteAsksAndUndoRestores() {
        open(true, true);
        addPresets();
        settle();
        // The confirmation names the reminder's time.
        row(0).findViewById(R.id.btnDelete).performClick();
        assertEquals("Are you sure you want to delete the reminder at 09:00?",
                ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        // After 09:00 is deleted, 19:00 moves up to row 0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("19:00", text(row(0), R.id.tvTitle));
        // The row that moved up deletes itself, not the one that was at its old place.
        row(0).findViewById(R.id.btnDelete).performClick();
        assertTrue(((TextView) alert().findViewById(android.R.id.message)).getText().toString().contains("19:00"));
        // The negative button cancels the second delete, so only the Snackbar's undo is left to
        // test.
        press(DialogInterface.BUTTON_NEGATIVE);

        ((View) snack().getParent()).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        // Undo brings back the deleted 09:00 reminder at row 0, giving two rows again.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("09:00", text(row(0), R.id.tvTitle));
    }

    @Test
    public void aRowReboundWhileScrollingLeavesTheReminderItShowedAsItWas() {
        open(true, true);
        addPresets();
        // Adds 06:15, 07:15, 08:15 and 09:15, so with the presets the list holds six reminders.
        for (int hour = 6; hour < 10; hour += 1) {
            click(R.id.fabAddReminder);
            pickTime(hour, 15);
        }
        row(0).findViewById(R.id.swEnabled).performClick();
        RecyclerView list = list();
        list.setItemViewCacheSize(0); // a row scrolled away is rebound to the next one shown, as in a long list
        // A 300-pixel height shows only a few rows, so scrolling rebinds rows to other reminders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        int rowHeight = list.getChildAt(0).getHeight();
        // Scrolls down three rows and back to the top; row 0's switch must still be off after
        // rebinding.
        for (int i = 0; i < 3; i++) list.scrollBy(0, rowHeight);
        list.scrollBy(0, -5000);
        assertFalse(((android.widget.Switch) row(0).findViewById(R.id.swEnabled)).isChecked());
    }

    /** Presets, the first one switched off, a note, then Sync (stores) and Save (schedules). */
    private ShadowAlarmManager syncAndSave() {
        open(true, true);
        addPresets();
        // The first reminder is switched off, so only the other one gets alarms.
        row(0).findViewById(R.id.swEnabled).performClick();
        ((EditText) activity.findViewById(R.id.noteInput)).setText("Ten sums before dinner");
        // Sync comes before Save, as the helper's name says.
        click(R.id.btnSync);
        click(R.id.btnSave);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void saveSchedulesOneAlarmPerEnabledReminderAndDayThatPostsTheNotification() {
        ShadowAlarmManager alarms = syncAndSave();
        assertEquals(activity.getString(R.string.reminders_updated), snack().getText().toString());
        assertEquals(7, alarms.getScheduledAlarms().size()); // 19:00 on each day
        // Each alarm repeats weekly, 7 × INTERVAL_DAY, because each one covers a single day of the
        // week.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).interval);

        // Firing an alarm posts a notification whose text is the saved note.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ten sums before dinner", shadowOf(posted).getContentText());
    }

    @Test
    public void switchTurnsAllOff() {
        ShadowAlarmManager alarms = syncAndSave();
        // Switching off cancels all seven alarms, hides the settings and Save, and stores the
        // disabled state.
        click(R.id.reminderSwitch);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(activity.getString(R.string.reminders_are_turned_off), text(activity.getWindow().getDecorView(), R.id.summaryText));
        assertEquals(View.GONE, activity.findViewById(R.id.settingsContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
        assertFalse(new ReminderStore(app).isEnabled());
    }

    @Test
    public void noteCountsItsCharacters() {
        open(true, true);
        EditText note = activity.findViewById(R.id.noteInput);
        TextView counter = activity.findViewById(R.id.counterText);
        // "12 x 11" has 7 characters, so the counter reads 7/120 in the secondary colour.
        note.setText("12 x 11");
        assertEquals("7/120", counter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.text_secondary), counter.getCurrentTextColor());
        // 120 'a' characters reach the limit, and the counter turns error red.
        note.setText(new String(new char[120]).replace('\0', 'a'));
        assertEquals("120/120", counter.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.error_red), counter.getCurrentTextColor());
    }

    @Test
    public void statusCardTellsEachState() {
        open(false, false);
        TextView summary = activity.findViewById(R.id.summaryText);
        assertEquals(activity.getString(R.string.reminders_are_turned_off), summary.getText().toString());
        // Turning reminders on without the notification permission shows the permission prompt
        // instead.
        click(R.id.reminderSwitch);
        assertEquals(activity.getString(R.string.notification_permission_required_tap_to_enable), summary.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Pausing and resuming makes the screen look at the permission again.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.no_reminders_set_tap_to_add), summary.getText().toString());
        click(R.id.fabAddReminder);
        pickTime(6, 45);
        // One reminder at 06:45 gives a "Next: … 06:45 · 1 active" summary.
        assertTrue(summary.getText().toString(), summary.getText().toString().matches("Next: .*06:45 · 1 active"));
        // Switching off the only reminder leaves none active.
        row(0).findViewById(R.id.swEnabled).performClick();
        assertEquals(activity.getString(R.string.all_reminders_are_disabled_or_have_no_days_selected), summary.getText().toString());
    }
}
