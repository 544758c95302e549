/*
 * Lets the user pick problem display mode 1 or 2, kept as "problem_display_mode" in the default
 * shared preferences. Radio clicks only stage the value in the single editor held in prefsEditor.
 * The apply button commits it and, when the screen was opened with extras, restarts
 * ArithmeticPractise with the same extras. The radio buttons are bound and wired in
 * onCreateOptionsMenu, so choosing a mode depends on that callback having run. A UsageTimer runs
 * from onResume to onPause.
 */
package com.obremex.mathstricks.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;
import app.core.UsageTimer;

public class ProblemDisplayStyleOptions extends BaseActivity {

    private RadioButton displayModeOneButton, displayModeTwoButton;
    private Bundle extras;
    private RobotoTextView applyButton, cancelButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Dialog settingsDialog;
    private UsageTimer tracker;
    private LinearLayout contentLayout;
    private ViewGroup rightPanel;
    private ViewGroup leftPanel;
    private Toolbar toolbar;

    private void setupPanels() {
        // Both previews are made visible, and returning true from their touch listeners consumes
        // touches delivered to the panels themselves.
        leftPanel = findViewById(R.id.modeOnePanel);
        rightPanel = findViewById(R.id.modeTwoPanel);

        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);

        contentLayout = findViewById(R.id.content_layout);
        applyButton = findViewById(R.id.startButton);
        cancelButton = findViewById(R.id.cancelButton);

        leftPanel.setOnTouchListener((v, event) -> true);
        rightPanel.setOnTouchListener((v, event) -> true);
    }

    /**
     * Sets the fullscreen flag on the dialog's window; onCreate creates the dialog before calling
     * this.
     */
    private void hideSystemUi() {
        settingsDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    private void setupButtons() {

        // Without extras there is no practice screen to return to, so the button reads Save and
        // only saves and closes.
        if (extras == null) {
            applyButton.setText(getResources().getString(R.string.save));
        }

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Synchronously writes whatever the radio clicks staged. With no click, the commit
                // stores nothing new but the saved toast still appears.
                prefsEditor.commit();

                Toast.makeText(ProblemDisplayStyleOptions.this,
                                getResources().getString(R.string.saved),
                                Toast.LENGTH_LONG)
                        .show();

                if (extras != null) {

                    Intent intent = new Intent(
                            getApplicationContext(),
                            ArithmeticPractise.class
                    );

                    intent.putExtras(extras);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.title_problem_display_style);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * The content block is shown only when the screen is launched with extras.
     */
    private void showContentIfLaunched() {

        if (extras != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.problem_style_options);
        tracker = new UsageTimer(activityContext);
        extras = getIntent().getExtras();

        // The prefs and the editor must exist before onCreateOptionsMenu, which stages edits in
        // this editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        if (settingsDialog == null) {
            settingsDialog = new Dialog(
                    ProblemDisplayStyleOptions.this,
                    R.style.PractiseSettingsDialog
            );
        }

        setupPanels();
        setupToolbar();
        hideSystemUi();
        setupButtons();
        showContentIfLaunched();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        displayModeOneButton = findViewById(R.id.radio0);
        displayModeTwoButton = findViewById(R.id.radio1);

        // Defaults to 1; a stored value other than 1 or 2 leaves both buttons unchecked.
        int displayMode = prefs.getInt("problem_display_mode", 1);

        switch (displayMode) {
            case 1:
                displayModeOneButton.setChecked(true);
                displayModeTwoButton.setChecked(false);
                break;

            case 2:
                displayModeTwoButton.setChecked(true);
                displayModeOneButton.setChecked(false);
                break;
        }

        // Each click sets both buttons itself and stages the mode; nothing is saved until the
        // apply button commits.
        displayModeOneButton.setOnClickListener(v -> {

            displayModeOneButton.setChecked(true);
            displayModeTwoButton.setChecked(false);

            prefsEditor.putInt("problem_display_mode", 1);
            applyButton.setEnabled(true);
        });

        displayModeTwoButton.setOnClickListener(v -> {

            displayModeOneButton.setChecked(false);
            displayModeTwoButton.setChecked(true);

            prefsEditor.putInt("problem_display_mode", 2);
            applyButton.setEnabled(true);
        });

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with start in onResume, so the timer counts only while the screen is in the
        // foreground.
        tracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.start();
    }
}
