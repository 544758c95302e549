/*
 * An Android screen that edits a list of daily reminders and sends them to a ReminderStore, which
 * persists them and can reschedule them. onCreate copies the stored reminders into the in-memory
 * `reminders` list, which a RecyclerView shows. Add, preset, edit, time-change and delete actions
 * all change that list and then call refreshUi. The master switch's enabled flag is written to the
 * store as soon as it is toggled. The list itself is written only when saveSettings succeeds. Each
 * list change is followed by refreshUi, which recomputes visibility, the status card summary and
 * the button states from the switch, the notification permission and the list.
 */
package com.obremex.mathstricks.reminder;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.reminder.ReminderStore.ReminderItem;
import com.obremex.mathstricks.youtube.helper.ReminderAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ReminderSettingsActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQ_NOTIFY = 1001;

    private Switch reminderSwitch;
    private TextView summaryText, hintText, headerTitle, headerSubtitle;
    private EditText noteInput;
    private LinearLayout settingsContainer;
    private RecyclerView recyclerView;
    private FloatingActionButton addFab;
    private MaterialButton saveButton, syncButton, presetsButton;
    private TextView counterText;

    private MaterialCardView firstCard, statusCard;
    private View emptyView;
    private View dividerView;
    private ReminderStore store;

    /**
     * Working copy of the reminders, edited in place by the dialogs and row switches and read by
     * the adapter. Changes stay here until saveSettings passes the list to the store.
     */
    private List<ReminderItem> reminders;
    private ReminderAdapter adapter;
    /**
     * Short press feedback on the add button: it scales to 90% and back over 150 ms.
     */
    private void pulseFab() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(addFab, "scaleX", 1f, 0.9f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(addFab, "scaleY", 1f, 0.9f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(150);
        set.start();
    }
    /**
     * Fades and grows a newly inserted row. The view holder can be null when the row has not been
     * laid out yet, for example right after notifyItemInserted; in that case the row simply
     * appears without animation.
     */
    private void animateItemAppear(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View view = holder.itemView;

            view.setAlpha(0f);
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(alpha, scaleX, scaleY);
            set.setDuration(300);
            set.start();
        }
    }
    /**
     * Brief 2% grow-and-shrink of the status card, run after a save to draw attention to the
     * refreshed summary.
     */
    private void pulseStatusCard() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(statusCard, "scaleX", 1f, 1.02f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(statusCard, "scaleY", 1f, 1.02f, 1f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(150);
        set.start();
    }
    /**
     * Showing resets alpha to 0 before fading in over 300 ms. Hiding fades out over 200 ms and
     * only sets GONE in the end listener, so the container stays laid out while it fades.
     */
    private void toggleSettingsVisibility(boolean show) {
        if (show) {
            settingsContainer.setVisibility(View.VISIBLE);
            settingsContainer.setAlpha(0f);
            ObjectAnimator fade = ObjectAnimator.ofFloat(settingsContainer, "alpha", 0f, 1f);
            fade.setDuration(300);
            fade.start();
        } else {
            ObjectAnimator fade = ObjectAnimator.ofFloat(settingsContainer, "alpha", 1f, 0f);
            fade.setDuration(200);
            fade.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    settingsContainer.setVisibility(View.GONE);
                }
            });
            fade.start();
        }
    }



    /**
     * The POST_NOTIFICATIONS runtime permission exists only from Android 13 (TIRAMISU). On older
     * versions the list stays empty and no request is made. The request is also skipped when the
     * permission is already granted.
     */
    private void requestNotificationPermission() {
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }


        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]),
                    REQ_NOTIFY);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press, so it closes this screen.
        onBackPressed();
        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_settings_v2);

        // The view bindings and the list must exist before setupRecycler attaches the adapter,
        // because the adapter reads `reminders` for its item count.
        store = new ReminderStore(this);

        reminders = new ArrayList<>();
        bindViews();

        setupRecycler();
        // loadSettings sets the master switch before setListeners attaches its listener. Restoring
        // the saved state therefore does not log analytics or write back to the store.
        loadSettings();

        setListeners();
        refreshUi();
        requestNotificationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the permission-dependent UI when the user returns, for example from system
        // settings where the permission may have changed.
        refreshUi();
    }


    /**
     * Returns the earliest future trigger time across enabled reminders that have days, or -1 when
     * there is none. For each day, the calendar is moved to that weekday in the current week and
     * then in the next week. For example, if it is Wednesday 10:00 and a reminder is set for
     * Monday 09:00, this week's Monday is in the past and is rejected, while next Monday is kept.
     * Day values follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
     */
    private long nextReminderTime() {
        long now = System.currentTimeMillis();
        long nextTime = Long.MAX_VALUE;
        Calendar cal = Calendar.getInstance();

        for (ReminderItem r : reminders) {
            if (!r.isEnabled() || r.getDays().isEmpty()) continue;

            // Look at this week and the next one
            for (int offset = 0; offset < 2; offset++) {
                for (Integer day : r.getDays()) {
                    // The calendar is reset from `now` on every pass because the add and set calls
                    // below change it.
                    cal.setTimeInMillis(now);
                    cal.add(Calendar.WEEK_OF_YEAR, offset);
                    cal.set(Calendar.DAY_OF_WEEK, day);
                    cal.set(Calendar.HOUR_OF_DAY, r.getHour());
                    cal.set(Calendar.MINUTE, r.getMinute());
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    long time = cal.getTimeInMillis();
                    // Only strictly future times count. A reminder at exactly the current
                    // millisecond is skipped.
                    if (time > now && time < nextTime) {
                        nextTime = time;
                    }
                }
            }
        }
        return (nextTime == Long.MAX_VALUE) ? -1 : nextTime;
    }

    /**
     * Below Android 13 there is no runtime notification permission, so this reports true.
     */
    private boolean hasNotificationPermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ||
                (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        == PackageManager.PERMISSION_GRANTED);
    }

    private void bindViews() {
        firstCard = findViewById(R.id.firstCard);
        headerTitle =findViewById(R.id.headerTitle);
        headerSubtitle =findViewById(R.id.headerSubtitle);
        reminderSwitch = findViewById(R.id.reminderSwitch);
        statusCard = findViewById(R.id.statusCard);
        summaryText = findViewById(R.id.summaryText);
        settingsContainer = findViewById(R.id.settingsContainer);
        recyclerView = findViewById(R.id.rvReminders);
        addFab = findViewById(R.id.fabAddReminder);
        emptyView = findViewById(R.id.emptyView);
        dividerView = findViewById(R.id.divider);
        hintText = findViewById(R.id.hintText);
        noteInput = findViewById(R.id.noteInput);
        counterText = findViewById(R.id.counterText);
        saveButton = findViewById(R.id.btnSave);
        syncButton = findViewById(R.id.btnSync);
        presetsButton = findViewById(R.id.btnPresets);


        // Toolbar setup
        if (getSupportActionBar() != null) {
            // The title is cleared so that the header views below carry the screen's title
            // instead.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        headerTitle.setText(getString(R.string.reminder_settings));
        headerSubtitle.setText(getString(R.string.customize_daily_math_reminders));
    }

    /**
     * Copies the store's state into the switch, the list and the note field. The list is cleared
     * first so that a repeat call does not duplicate entries.
     */
    private void loadSettings() {
        reminderSwitch.setChecked(store.isEnabled());

        reminders.clear();
        reminders.addAll(store.getReminders());

        String note = store.getNote();
        noteInput.setText(note);
        updateNoteCounter();
    }

    /**
     * Runs validation, then the permission check; either one can stop the save before anything is
     * written. On success it writes the switch state and the list. The trimmed note is written
     * only when it is not empty.
     */
    private void saveSettings() {
        if (!validateBeforeSave()) return;

        // A snackbar action lets the user request the permission straight away; the save itself is
        // not retried after the permission is granted.
        if (!hasNotificationPermission()) {
            showSnackbar(getString(R.string.enable_notification_permission), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.grant), v -> requestNotificationPermission());
            return;
        }

        // Sync animation
        syncButton.setEnabled(false);
        // A 500 ms spin on the sync button. The delayed task below uses the same 500 ms, so the
        // button's rotation and enabled state are reset when the spin ends.
        ObjectAnimator spin = ObjectAnimator.ofFloat(syncButton, "rotation", 0f, 360f);
        spin.setDuration(500);
        spin.start();

        store.setEnabled(reminderSwitch.isChecked());
        store.saveReminders(reminders);

        String note = noteInput.getText().toString().trim();
        if (!note.isEmpty()) {
            store.setNote(note);
        }

        refreshUi();
        pulseStatusCard();

        // Reset button after animation
        new Handler().postDelayed(() -> {
            syncButton.setEnabled(true);
            syncButton.setRotation(0f);
            showSnackbar(getString(R.string.reminders_synchronized), Snackbar.LENGTH_SHORT);
        }, 500);
    }
    /**
     * Sync button path. checkConflicts and the stats logging run even when saveSettings stopped
     * early on validation or permission. Any exception from the stats logging is written to the
     * log and not rethrown.
     */
    private void syncReminders() {
        saveSettings();
        checkConflicts();
        try {
            logReminderStats();
        } catch (Exception e) {
            String msg= (e.getMessage() != null) ? e.getMessage() : "";
            Log.e("ReminderSettingsActivity", msg);
        }
    }
    /**
     * Builds a new rounded drawable on each call, replacing the card's background. bgColor must be
     * a string that Color.parseColor accepts, such as the "#RRGGBB" values used by updateSummary.
     */
    private void applyStatusStyle(int textColor, String bgColor) {
        summaryText.setTextColor(textColor);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(bgColor));
        bg.setCornerRadius(12f);

        statusCard.setBackground(bg);
    }

    private void setListeners() {
        // The enabled flag is written to the store right away, unlike list edits. Turning the
        // switch on without the permission shows a snackbar and asks for it.
        reminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ReminderAnalytics.logReminderToggled(isChecked,reminders.size());
            store.setEnabled(isChecked);

            saveButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            syncButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            if (isChecked && !hasNotificationPermission()){
                showSnackbar(getString(R.string.grant_permission_to_use_there_feature), Snackbar.LENGTH_LONG);
                requestNotificationPermission();
            }
            toggleSettingsVisibility(isChecked);
            refreshUi();
        });

        // FAB Add reminder with animation
        addFab.setOnClickListener(v -> {
            pulseFab();
            showAddReminderPicker();
        });

        // Note watcher
        bindNoteWatcher();

        presetsButton.setOnClickListener(v -> addPresetReminders());

        // The save button only asks the store to reschedule. It does not pass `reminders`, so
        // unsaved list edits are written only through the sync path.
        saveButton.setOnClickListener(v -> rescheduleReminders());
        syncButton.setOnClickListener(v -> syncReminders());
    }

    /**
     * Keeps the length counter current on every keystroke. The note text itself is only stored on
     * save.
     */
    private void bindNoteWatcher() {
        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNoteCounter();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Swipe handling is attached here. Any swipe goes through confirmDeleteReminder instead of
     * deleting the row directly.
     */
    private void setupRecycler() {
        adapter = new ReminderAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new SwipeCallback()).attachToRecyclerView(recyclerView);
    }


    /**
     * A picked time that equals an existing reminder's timeInMinutes is rejected with a snackbar.
     * A new reminder gets days 2 to 6, which are Monday to Friday in Calendar numbering.
     */
    private void showAddReminderPicker() {
        ReminderTimePicker.show(this, new ReminderTimePicker.TimePickListener() {
            @Override
            public void onCancel() { }

            @Override
            public void onTimePicked(int time) {
                boolean duplicate = reminders.stream()
                        .anyMatch(r -> r.getTimeInMinutes() == time);
                if (duplicate) {
                    showSnackbar(getString(R.string.this_time_already_exists), Snackbar.LENGTH_SHORT);
                    return;
                }

                ReminderItem reminder = new ReminderItem();
                reminder.setTimeInMinutes(time);
                Set<Integer> defaultDays = new HashSet<>();
                defaultDays.add(2); defaultDays.add(3); defaultDays.add(4);
                defaultDays.add(5); defaultDays.add(6);
                reminder.setDays(defaultDays);

                reminders.add(reminder);
                // The list is appended first, and then the adapter is told about the last index,
                // so the two sizes agree when the RecyclerView next lays out.
                adapter.notifyItemInserted(reminders.size() - 1);

                refreshUi();
                animateItemAppear(reminders.size() - 1);
                showSnackbar(getString(R.string.reminder_added), Snackbar.LENGTH_SHORT);
            }

        });
    }
    /**
     * Adds up to two fixed reminders, skipping any whose time already exists. 540 minutes is 9 ×
     * 60, for weekdays 2 to 6; 1140 minutes is 19 × 60, for all seven days. addedCount, which is
     * 0, 1 or 2, picks the plural message.
     */
    private void addPresetReminders() {
        new AlertDialog.Builder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(getString(R.string.add_preset_reminders))
                .setMessage(getString(R.string.add_common_times))
                .setPositiveButton(getString(R.string.add), (dialog, which) -> {
                    int addedCount = 0;

                    // Morning reminder (9 AM)
                    if (reminders.stream().noneMatch(r -> r.getTimeInMinutes() == 540)) {
                        ReminderItem morning = new ReminderItem();
                        morning.setTimeInMinutes(540);
                        Set<Integer> days = new HashSet<>();
                        days.add(2); days.add(3); days.add(4); days.add(5); days.add(6);
                        morning.setDays(days);
                        reminders.add(morning);
                        addedCount++;
                    }

                    // Evening reminder (7 PM)
                    if (reminders.stream().noneMatch(r -> r.getTimeInMinutes() == 1140)) {
                        ReminderItem evening = new ReminderItem();
                        evening.setTimeInMinutes(1140);
                        Set<Integer> days = new HashSet<>();
                        for (int i = 1; i <= 7; i++) days.add(i);
                        evening.setDays(days);
                        reminders.add(evening);
                        addedCount++;
                    }

                    // A full refresh is used here because zero, one or two rows may have been
                    // appended.
                    adapter.notifyDataSetChanged();
                    refreshUi();

                    if (addedCount > 0) {
                        showSnackbar(getResources().getQuantityString(R.plurals.preset_reminders_added, addedCount, addedCount),
                                Snackbar.LENGTH_LONG);
                    } else {
                        showSnackbar(getString(R.string.all_preset_reminders_already_exist), Snackbar.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * Opens the time dialog for the reminder at `position`, passing the full list as well. onBack
     * returns to the edit dialog for the same reminder and position. onTimeChanged changes the
     * item in place, writes it back at the same index and refreshes that row.
     */
    private void showTimeDialog(ReminderItem item, int position) {
        ReminderTimeDialog.show(
                this,
                item,
                reminders,
                new ReminderTimeDialog.TimeDialogListener() {
                    @Override
                    public void onBack() {
                        openEditDialog(item, position);
                    }

                    @Override
                    public void onTimeChanged(int timeInMinutes) {
                        item.setTimeInMinutes(timeInMinutes);
                        reminders.set(position, item);
                        adapter.notifyItemChanged(position);
                        refreshUi();
                        String msg = String.format(getString(R.string.reminder_time_changed_to), item.getFormattedTime());
                        showSnackbar(msg, Snackbar.LENGTH_SHORT);
                    }
                }
        );
    }
    /**
     * An out-of-range position, including the -1 a swiped row can report, only triggers a rebind.
     * This also brings back a row that was swiped away. Cancel and dismiss do the same, so a swipe
     * that is not confirmed leaves the row visible.
     */
    private void confirmDeleteReminder(int position) {
        if (position < 0 || position >= reminders.size()) {
            adapter.notifyDataSetChanged();
            return;
        }

        // The item is captured before removal so that Undo can reinsert the same object at its old
        // index.
        ReminderItem itemToDelete = reminders.get(position);
        String message = String.format(getString(R.string.are_you_sure_you_want_to_delete_the_reminder_at),itemToDelete.getFormattedTime());

        new AlertDialog.Builder(this, R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(getString(R.string.delete_reminder))
                .setMessage(message)
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    reminders.remove(position);
                    adapter.notifyItemRemoved(position);
                    refreshUi();

                    showSnackbar(getString(R.string.reminder_removed), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.undo), v -> {
                                // Undo inserts at the original index. If the list has since shrunk
                                // below that index, List.add throws an IndexOutOfBoundsException.
                                reminders.add(position, itemToDelete);
                                adapter.notifyItemInserted(position);
                                refreshUi();
                            });
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> adapter.notifyDataSetChanged())
                .setOnCancelListener(dialog -> adapter.notifyDataSetChanged())
                .show();
    }


    /**
     * `position` is captured when the dialog opens, and every callback uses it, including those
     * reached through the time dialog's back path. prepareForEdit is called on the reminder before
     * it is handed to the edit dialog.
     */
    private void openEditDialog(ReminderItem reminder, int position) {

        Log.d("EditDialog", "Editing reminder: " + reminder.getFormattedTime());
        Log.d("EditDialog", "Current days: " + reminder.getDays());
        Log.d("EditDialog", "Days display: " + reminder.getDaysDisplay());
        reminder.prepareForEdit();
        ReminderEditDialog.show(
                this,
                reminder,
                new ReminderEditDialog.EditDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onChangeTime(ReminderItem item) {
                        showTimeDialog(item, position);

                    }

                    @Override
                    public void onDelete(ReminderItem item) {
                        confirmDeleteReminder(position);
                    }

                    @Override
                    public void onSave(ReminderItem item) {
                        Log.d("EditDialog", "Updated reminder days: " + item.getDays());
                        // The edited item replaces whatever is at the captured index.
                        reminders.set(position, item);
                        adapter.notifyItemChanged(position);
                        refreshUi();
                        showSnackbar( getString(R.string.reminder_updated), Snackbar.LENGTH_SHORT);
                    }
                }
        );
    }


    /**
     * Styled snackbar shown on the root content view. The instance is returned already shown, so
     * callers can attach an action to it afterwards, as the permission and delete paths do.
     */
    private Snackbar showSnackbar(String message, int duration) {
        Snackbar snack = Snackbar.make(
                findViewById(android.R.id.content), message, duration);

        snack.setBackgroundTint(ContextCompat.getColor(this, R.color.cardColor));
        snack.setTextColor(ContextCompat.getColor(this, R.color.text_primary));

        snack.setActionTextColor(ContextCompat.getColor(this, R.color.blue_accent));

        // Make text wrap if needed
        TextView snackbarText = snack.getView().findViewById(
                com.google.android.material.R.id.snackbar_text);
        // The message is limited to two lines at 14sp so that longer translated strings still fit.
        snackbarText.setMaxLines(2);
        snackbarText.setTextSize(14f);

        snack.show();
        return snack;
    }
    /**
     * Swipe-only touch handling: drag flags are 0 and onMove returns false, so rows cannot be
     * reordered. A left or right swipe asks for delete confirmation.
     */
    private class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        SwipeCallback() {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }
        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder vh, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder vh, int direction) {
            // The adapter position can be -1 when the row is being removed or rebound.
            // confirmDeleteReminder treats that as out of range and rebinds.
            int position = vh.getAdapterPosition();
            confirmDeleteReminder(position);
        }
    }
    /**
     * Static entry point that starts this screen from any context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ReminderSettingsActivity.class));
    }

    /**
     * When the permission is missing, nothing is rescheduled; the user is only offered a way to
     * grant it. Otherwise the store reschedules whatever it has already saved.
     */
    private void rescheduleReminders() {
        if (!hasNotificationPermission()) {
            showSnackbar(getString(R.string.reminders_will_not_work_without_notifications_permission), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.grant), v -> requestNotificationPermission());
        } else {
            store.rescheduleAll();
            showSnackbar(getString(R.string.reminders_updated), Snackbar.LENGTH_SHORT);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied entry turns the master switch off. If the switch was on, this fires its
        // listener, which logs analytics, writes false to the store, hides the buttons and fades
        // out the settings.
        if (requestCode == REQ_NOTIFY) {
            boolean deniedAny = false;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    deniedAny = true;
                    break;
                }
            }

            if (deniedAny) {
                showSnackbar(getString(R.string.notification_permission_denied), Snackbar.LENGTH_LONG);
                reminderSwitch.setChecked(false);
            } else if (grantResults.length > 0) {
                // Only results that grant are reported. An interrupted request returns none, and
                // the status card then keeps asking for the permission.
                showSnackbar(getString(R.string.permission_granted), Snackbar.LENGTH_SHORT);
            }

            refreshUi();
        }
    }

    /**
     * Counts only enabled reminders by time of day: 5 to 11 is morning, 12 to 16 afternoon and 17
     * to 21 evening. Hours 22 to 4 fall into none of them. `total` still counts disabled
     * reminders.
     */
    private void logReminderStats() {
        int total = reminders.size();
        int morning = 0, afternoon = 0, evening = 0;
        int weekdays = 0, weekends = 0, daily = 0;

        for (ReminderItem r : reminders) {
            if (!r.isEnabled()) continue;

            int hour = r.getHour();
            Set<Integer> days = r.getDays();

            if (hour >= 5 && hour < 12) morning++;
            else if (hour >= 12 && hour < 17) afternoon++;
            else if (hour >= 17 && hour < 22) evening++;

            // Day numbers follow Calendar: 1 is Sunday and 7 is Saturday. A reminder lands in one
            // day bucket only. All seven days makes it daily; otherwise any weekend day makes it a
            // weekend reminder, so {1, 2, 3} counts as a weekend reminder. Only weekday-only sets
            // count as weekdays. An empty set is counted in no day bucket.
            boolean isWeekend = days.contains(7) || days.contains(1);
            boolean isWeekday = days.contains(2) || days.contains(3) ||
                    days.contains(4) || days.contains(5) ||
                    days.contains(6);

            if (days.size() == 7) {
                daily++;
            } else if (isWeekend) {
                weekends++;
            } else if (isWeekday) {
                weekdays++;
            }
        }

        ReminderAnalytics.logStats(total,morning,afternoon,evening,weekdays,weekends,daily);
    }

    /**
     * Derives button state from the switch, the permission and the list. Save needs both the
     * switch and the permission, while sync needs only the switch. `hasReminders` does not affect
     * anything here.
     */
    private void updateControls() {
        boolean isOn = reminderSwitch.isChecked();
        boolean hasPermission = hasNotificationPermission();
        boolean hasReminders = !reminders.isEmpty();

        saveButton.setVisibility(isOn ? View.VISIBLE : View.GONE);
        syncButton.setVisibility(isOn ? View.VISIBLE : View.GONE);

        saveButton.setEnabled(isOn && hasPermission);
        syncButton.setEnabled(isOn);

        // FAB visibility
        addFab.setVisibility(isOn ? View.VISIBLE : View.GONE);
        // show and hide are called after setVisibility, so the button also runs the
        // FloatingActionButton show or hide transition.
        if (isOn) {
            addFab.show();
        } else {
            addFab.hide();
        }
    }
    /**
     * Returns early when called before the views are bound. With the limit at 120, lengths of 0 to
     * 108 are shown in the secondary color. Lengths of 109 to 119 pass the 108.0 threshold and
     * turn cyan, and 120 or more turns red.
     */
    private void updateNoteCounter() {
        if (noteInput == null || counterText == null) return;

        int length = noteInput.getText().toString().length();
        final int MAX_LENGTH = 120;

        String counterTextValue = String.format(getString(R.string.d_d), length, MAX_LENGTH);
        counterText.setText(counterTextValue);

        // Color coding based on usage
        if (length >= MAX_LENGTH) {
            counterText.setTextColor(
                    ContextCompat.getColor(this, R.color.error_red)
            );
        } else if (length > MAX_LENGTH * 0.9) { // 90% threshold
            counterText.setTextColor(
                    ContextCompat.getColor(this, R.color.accent_cyan)
            );
        } else {
            counterText.setTextColor(
                    ContextCompat.getColor(this, R.color.text_secondary)
            );
        }
    }

    /**
     * The empty placeholder shows only when the switch is on and the list is empty. When the
     * switch is off, the list view stays visible, but its container is hidden by refreshUi.
     */
    private void updateEmptyState() {
        boolean isEmpty = reminders.isEmpty();
        boolean switchOn = reminderSwitch.isChecked();

        emptyView.setVisibility(isEmpty && switchOn ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty && switchOn ? View.GONE : View.VISIBLE);

    }

    /**
     * Checks run in a fixed order: switch off, missing permission, empty list, no active
     * reminders, and then the next-time message. The first condition that matches sets the text
     * and colors and returns.
     */
    private void updateSummary() {
        if (!reminderSwitch.isChecked()) {
            summaryText.setText(getString(R.string.reminders_are_turned_off));
            applyStatusStyle(ContextCompat.getColor(this, R.color.text_secondary), "#2A2A2A");
            return;
        }

        if (!hasNotificationPermission()) {
            summaryText.setText(getString(R.string.notification_permission_required_tap_to_enable));
            applyStatusStyle(ContextCompat.getColor(this, R.color.accent_cyan), "#3D2914");

            // Make card clickable to request permission
            statusCard.setOnClickListener(v -> requestNotificationPermission());
            return;
        }

        if (reminders.isEmpty()) {
            summaryText.setText(getString(R.string.no_reminders_set_tap_to_add));
            applyStatusStyle(ContextCompat.getColor(this, R.color.text_secondary), "#2A2A2A");
            return;
        }

        // A reminder is active when it is enabled and has at least one day; validateBeforeSave and
        // nextReminderTime use the same rule.
        int activeCount = (int) reminders.stream()
                .filter(r -> r.isEnabled() && !r.getDays().isEmpty())
                .count();

        if (activeCount == 0) {
            summaryText.setText(getString(R.string.all_reminders_are_disabled_or_have_no_days_selected));
            applyStatusStyle(ContextCompat.getColor(this, R.color.accent_cyan), "#3D2914");
            return;
        }

        long nextTime = nextReminderTime();
        // nextReminderTime returns -1 when no time was found within the two weeks it scans, and
        // this branch then shows the count-only message. The second format argument adds "s" only
        // when the count is greater than 1.
        if (nextTime > 0) {
            String timeStr = new SimpleDateFormat(getString(R.string.dd_mm_a), Locale.getDefault())
                    .format(new Date(nextTime));
            String message = String.format(getString(R.string.next_at_d_active), timeStr, activeCount);
            summaryText.setText(message);
            applyStatusStyle(ContextCompat.getColor(this, R.color.blue_accent), "#1B3B36");

        } else {
            String message = String.format(
                    getString(R.string.d_active_reminder_s_for_this_week),
                    activeCount, activeCount > 1 ? "s" : "");
            summaryText.setText(message);
            applyStatusStyle(ContextCompat.getColor(this, R.color.blue_accent), "#1B3B36");
        }

        statusCard.setOnClickListener(null);
    }

    /**
     * Single refresh point called after every list or switch change. It sets the container's
     * visibility directly, without the fade used by the switch listener.
     */
    private void refreshUi() {

        boolean isOn = reminderSwitch.isChecked();
        settingsContainer.setVisibility(isOn ? View.VISIBLE : View.GONE);
        updateEmptyState();
        updateSummary();
        updateControls();
    }

    /**
     * Reports a duplicate time once, on the first timeInMinutes already seen, and then stops
     * scanning. It separately warns when any enabled reminder has no days. Both are only warnings,
     * shown after the save attempt.
     */
    private void checkConflicts() {
        Set<Integer> uniqueTimes = new HashSet<>();

        for (ReminderItem reminder : reminders) {
            if (!uniqueTimes.add(reminder.getTimeInMinutes())) {
                showSnackbar(getString(R.string.conflicting_times_detected), Snackbar.LENGTH_LONG);
                break;
            }
        }

        if (reminders.stream().anyMatch(r -> r.isEnabled() && r.getDays().isEmpty())) {
            showSnackbar(getString(R.string.warning_some_reminders_have_no_days_selected), Snackbar.LENGTH_LONG);
        }
    }


    /**
     * With the switch off, anything can be saved. With it on, the list must be non-empty and hold
     * at least one enabled reminder with days; otherwise a snackbar explains what is missing.
     */
    private boolean validateBeforeSave() {
        if (!reminderSwitch.isChecked()) {
            return true; // No validation needed if reminders are off
        }
        if (reminders.isEmpty()) {
            showSnackbar(getString(R.string.add_at_least_one_reminder_before_synchronizing), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.add_reminder), v -> showAddReminderPicker());
            return false;
        }

        boolean hasActiveReminders = reminders.stream().anyMatch(r -> r.isEnabled() && !r.getDays().isEmpty());
        if (!hasActiveReminders) {
            showSnackbar(getString(R.string.enable_at_least_one_reminder_with_selected_days), Snackbar.LENGTH_LONG);
            return false;
        }

        return true;
    }

    /**
     * Raw-typed adapter over `reminders`. It has a single view type, so onBindViewHolder can cast
     * every holder to ReminderViewHolder.
     */
    private class ReminderAdapter extends RecyclerView.Adapter {

        public void bindReminder(ReminderViewHolder holder, int position) {
            ReminderItem item = reminders.get(position);
            holder.bind(item, position);
        }

        @NonNull
        @Override
        public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_reminder_v2, parent, false);
            return new ReminderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindReminder((ReminderViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return reminders.size();
        }

        /**
         * Row view holder. Its views are looked up once, when the holder is created, and reused on
         * every rebind.
         */
        class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, daysText;
            Switch enabledSwitch;
            MaterialButton editButton, deleteButton;
            MaterialCardView cardView;

            ReminderViewHolder(View v) {
                super(v);
                titleText = v.findViewById(R.id.tvTitle);
                daysText = v.findViewById(R.id.tvDays);
                enabledSwitch = v.findViewById(R.id.swEnabled);
                editButton = v.findViewById(R.id.btnEdit);
                deleteButton = v.findViewById(R.id.btnDelete);
                cardView = v.findViewById(R.id.cardReminder);
            }
            /**
             * Disabled rows are dimmed to 60% alpha and use the disabled card color. Both values
             * are set on every call, so a recycled row never keeps the other state's look.
             */
            private void applyEnabledStyle(boolean enabled) {
                // Text colors
                float alpha = enabled ? 1.0f : 0.6f;
                titleText.setAlpha(alpha);
                daysText.setAlpha(alpha);

                // Card background
                int bgColor = enabled ?
                        ContextCompat.getColor(itemView.getContext(), R.color.cardColor) :
                        ContextCompat.getColor(itemView.getContext(), R.color.cardColor_disabled);

                cardView.setCardBackgroundColor(bgColor);
            }
            /**
             * The edit and delete buttons read the row's position when clicked, as rows added or
             * removed above it move it.
             */
            void bind(ReminderItem item, int position) {
                titleText.setText(item.getFormattedTime());
                daysText.setText(item.getDaysText(getBaseContext()));
                // A recycled row still carries the listener of the reminder it showed before.
                enabledSwitch.setOnCheckedChangeListener(null);
                enabledSwitch.setChecked(item.isEnabled());

                applyEnabledStyle(item.isEnabled());

                // Toggling a row changes the shared item in place and refreshes only the summary.
                // The change is not stored until the list is saved.
                enabledSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                    item.setEnabled(isChecked);
                    applyEnabledStyle(isChecked);
                    updateSummary();
                });
                editButton.setOnClickListener(v -> openEditDialog(item, getAdapterPosition()));
                deleteButton.setOnClickListener(v -> confirmDeleteReminder(getAdapterPosition()));

                // Tapping the row body only plays a brief press animation. Edits go through the
                // edit button.
                itemView.setOnClickListener(v -> {
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0.98f, 1f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f, 0.98f, 1f);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleX, scaleY);
                    set.setDuration(100);
                    set.start();
                });
            }
        }
    }
}
