/*
 * Shows the app's settings screen. The sound and vibration switches are saved to the default
 * SharedPreferences, and each other row opens a sub-screen. onCreate sets up the toolbar, loads
 * the preferences, binds the views, shows the saved switch states, and only then attaches
 * listeners. Because the listeners come last, restoring the saved states does not write them back.
 * Some rows are hidden depending on AppConfig flags that the application fills from Remote Config.
 */
package com.obremex.mathstricks;

import app.core.AppConfig;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obremex.mathstricks.reminder.ReminderSettingsActivity;
import com.obremex.mathstricks.settings.NumberPadOptions;
import com.obremex.mathstricks.settings.NumberPadResizing;
import com.obremex.mathstricks.settings.ProblemDisplayStyleOptions;
import com.obremex.mathstricks.settings.ProblemLayoutOptions;
import com.obremex.mathstricks.settings.TranslationRequestForm;

/**
 * Activity for app settings related to sound, vibration, and other configurations.
 */
public class SettingsActivity extends BaseActivity  {

    /**
     * Each switch has a matching row. Tapping the row flips the switch, so both paths share one
     * save listener.
     */
    private SwitchCompat soundSwitch, vibrationSwitch;
    private LinearLayout soundRow, vibrationRow, reminderRow;
    private LinearLayout problemDisplayStyleRow, problemLayoutRow, numberPadRow, numberPadResizingRow, progressRow, analyticsRow;

    private SharedPreferences preferences;

    private void bindViews() {
        soundSwitch = findViewById(R.id.soundSwitch);
        vibrationSwitch = findViewById(R.id.vibrationSwitch);

        soundRow = findViewById(R.id.rowSound);
        vibrationRow = findViewById(R.id.rowVibration);
        reminderRow = findViewById(R.id.rowReminder);

        problemDisplayStyleRow = findViewById(R.id.rowProblemDisplayStyle);
        problemLayoutRow = findViewById(R.id.rowProblemLayout);
        numberPadRow = findViewById(R.id.rowNumberPad);
        numberPadResizingRow = findViewById(R.id.rowNumberPadResize);
        progressRow = findViewById(R.id.rowProgress);
        analyticsRow = findViewById(R.id.rowAnalytics);

        // When the flag is off, the progress and analytics rows are hidden. The flag holds
        // whatever value AppConfig has when this screen opens.
        if (!AppConfig.SAVE_PROGRESS_V2) {
            progressRow.setVisibility(View.GONE);
            analyticsRow.setVisibility(View.GONE);
        }

        if (!AppConfig.PROBLEM_BLOCK_MODE) {
            problemDisplayStyleRow.setVisibility(View.GONE);
        }
    }

    private void loadPreferences() {
        // On first run, sound defaults to off and vibration to on.
        boolean sound = preferences.getBoolean("sound_enabled", false);
        boolean vibration = preferences.getBoolean("vibration_enabled", true);

        soundSwitch.setChecked(sound);
        vibrationSwitch.setChecked(vibration);
    }

    private void setListeners() {
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each change is written at once. apply() commits it to memory right away and to disk
            // in the background.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("sound_enabled", isChecked);
            editor.apply();
        });

        // Flipping the switch fires the listener above, so a row tap is saved the same way as a
        // direct toggle.
        soundRow.setOnClickListener(v -> soundSwitch.setChecked(!soundSwitch.isChecked()));

        vibrationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("vibration_enabled", isChecked);
            editor.apply();
        });

        vibrationRow.setOnClickListener(v -> vibrationSwitch.setChecked(!vibrationSwitch.isChecked()));

        // The listener is attached even when the row is hidden. A row set to GONE cannot be
        // tapped, so it has no effect there.
        problemDisplayStyleRow.setOnClickListener(v -> openProblemDisplayStyle());

        problemLayoutRow.setOnClickListener(v -> openProblemLayout());

        numberPadRow.setOnClickListener(v -> openNumberPadOptions());

        numberPadResizingRow.setOnClickListener(v -> openNumberPadResizing());

        // The reminder screen is opened through its static launch helper instead of a direct
        // Intent.
        reminderRow.setOnClickListener(v -> { ReminderSettingsActivity.launch(activityContext); });

        analyticsRow.setOnClickListener(v -> openAnalytics());

        // The translation row is looked up inline and not kept in a field, because only its click
        // listener is needed.
        findViewById(R.id.rowTranslate).setOnClickListener(v -> startActivity(new Intent(this, TranslationRequestForm.class)));
    }

    private void openProblemDisplayStyle() {
        Intent i = new Intent(this, ProblemDisplayStyleOptions.class);
        startActivity(i);
    }

    private void openProblemLayout() {
        Intent i = new Intent(this, ProblemLayoutOptions.class);
        startActivity(i);
    }

    private void openNumberPadOptions() {
        Intent i = new Intent(this, NumberPadOptions.class);
        startActivity(i);

    }

    private void openNumberPadResizing() {
        Intent i = new Intent(this, NumberPadResizing.class);
        startActivity(i);
    }

    private void openAnalytics() {
        // Opens the analytics dashboard. Its row is hidden when SAVE_PROGRESS_V2 is off.
        Intent i = new Intent(this, MTWAnalyticsOverview.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The preferences must be obtained before loadPreferences and setListeners run, since both
        // read this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        bindViews();
        loadPreferences();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
