/*
 * Lets the user pick practice layout version 1 or 2, kept as "practise_layout_version" in the
 * default shared preferences. Each of the two previews holds a mode-one and a mode-two panel.
 * applyLayoutVisibility shows the panel matching the stored problem display mode, so both previews
 * reflect the chosen display style. As on the display style screen, radio clicks stage the value
 * in one editor, Done commits it, and with extras present ArithmeticPractise is restarted with
 * them. The radio buttons are wired in onCreateOptionsMenu, and a UsageTimer runs from onResume to
 * onPause.
 */
package com.obremex.mathstricks.settings;

import app.core.AppConfig;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import com.obremex.mathstricks.font.RobotoTextView;
import app.core.UsageTimer;

public class ProblemLayoutOptions extends BaseActivity {

    private RadioButton layoutVersionOneButton, layoutVersionTwoButton;
    private Bundle extras;
    private Dialog settingsDialog;
    private RobotoTextView doneButton, cancelButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout layoutContainer;
    private UsageTimer tracker;
    private LinearLayout contentLayout;
    private ViewGroup layoutOneRightPanel;
    private LinearLayout emptyStateLayoutOne;
    private LinearLayout layoutTwoPreview;
    private LinearLayout emptyStateLayoutTwo;
    private LinearLayout layoutOnePreview;
    private ViewGroup layoutTwoRightPanel;
    private Toolbar toolbar;
    private EditText lockedEditOne;
    private ViewGroup layoutTwoLeftPanel;
    private ViewGroup layoutOneLeftPanel;
    private EditText lockedEditTwo;

    /**
     * Both previews reuse the same panel ids, so the panels are looked up inside each preview to
     * tell them apart.
     */
    private void bindViews() {
        layoutOnePreview = findViewById(R.id.layoutOnePreview);
        layoutTwoPreview = findViewById(R.id.layoutTwoPreview);
        emptyStateLayoutOne = findViewById(R.id.emptystatelayoutone);
        emptyStateLayoutTwo = findViewById(R.id.emptystatelayouttwo);
        lockedEditOne = findViewById(R.id.toggle1Edit);
        lockedEditTwo = findViewById(R.id.toggle2Edit);
        layoutOneLeftPanel = layoutOnePreview.findViewById(R.id.modeOnePanel);
        layoutOneRightPanel = layoutOnePreview.findViewById(R.id.modeTwoPanel);
        layoutTwoLeftPanel  = layoutTwoPreview.findViewById(R.id.modeOnePanel);
        layoutTwoRightPanel = layoutTwoPreview.findViewById(R.id.modeTwoPanel);
        contentLayout = findViewById(R.id.content_layout);
        doneButton = findViewById(R.id.startButton);
        cancelButton = findViewById(R.id.cancelButton);

        // Consuming every touch and hiding the cursor keeps the sample edit fields from being
        // edited, so they act only as previews.
        lockedEditOne.setOnTouchListener((v, event) -> true);
        lockedEditTwo.setOnTouchListener((v, event) -> true);

        lockedEditOne.setCursorVisible(false);
        lockedEditTwo.setCursorVisible(false);

        // Reads prefs, which onCreate sets before calling bindViews.
        applyLayoutVisibility();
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
            doneButton.setText(getResources().getString(R.string.save));
        }

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Synchronously writes the staged layout version. If no radio was clicked, nothing
                // new is stored but the saved toast still appears.
                prefsEditor.commit();

                Toast.makeText(ProblemLayoutOptions.this,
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
        toolbar.setTitle(R.string.title_problem_layout_version);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);
    }

    /**
     * When AppConfig.CHAPTER_REVIEW_ENABLED is false, mode 1 is used whatever is stored. Any value other
     * than 1 or 2 leaves the panels as they are.
     */
    private void applyLayoutVisibility() {
        int mode = AppConfig.CHAPTER_REVIEW_ENABLED
                ? prefs.getInt("problem_display_mode", 1)
                : 1;
        // Both previews get the same panel choice, so they differ only in layout and never in
        // display mode.
        switch (mode) {

            case 1:
                // Left panel visible
                layoutOneLeftPanel.setVisibility(View.VISIBLE);
                layoutOneRightPanel.setVisibility(View.GONE);

                layoutTwoLeftPanel.setVisibility(View.VISIBLE);
                layoutTwoRightPanel.setVisibility(View.GONE);
                break;

            case 2:
                // Right panel visible
                layoutOneLeftPanel.setVisibility(View.GONE);
                layoutOneRightPanel.setVisibility(View.VISIBLE);

                layoutTwoLeftPanel.setVisibility(View.GONE);
                layoutTwoRightPanel.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * The empty-state layouts are hidden in every case; the content block appears only when
     * launched with extras.
     */
    private void hideUnusedLayouts() {

        if (extras != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }

        emptyStateLayoutOne.setVisibility(View.GONE);
        emptyStateLayoutTwo.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.problem_layouts_options);
        tracker = new UsageTimer(activityContext);
        extras = getIntent().getExtras();

        layoutContainer = findViewById(R.id.radio);
        // Must be set before bindViews, whose applyLayoutVisibility reads from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        if (settingsDialog == null) {
            settingsDialog = new Dialog(
                    ProblemLayoutOptions.this,
                    R.style.PractiseSettingsDialog
            );
        }

        bindViews();
        setupToolbar();
        hideSystemUi();
        setupButtons();
        hideUnusedLayouts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        layoutVersionOneButton = findViewById(R.id.radio0);
        layoutVersionTwoButton = findViewById(R.id.radio1);

        // Defaults to 2 here, unlike the display mode's default of 1. Other stored values leave
        // both buttons unchecked.
        int layoutVersion = prefs.getInt("practise_layout_version", 2);

        switch (layoutVersion) {

            case 1:
                layoutVersionOneButton.setChecked(true);
                layoutVersionTwoButton.setChecked(false);
                break;

            case 2:
                layoutVersionTwoButton.setChecked(true);
                layoutVersionOneButton.setChecked(false);
                break;
        }

        // Each click sets both buttons itself and stages the version; the done button commits it.
        layoutVersionOneButton.setOnClickListener(v -> {

            layoutVersionOneButton.setChecked(true);
            layoutVersionTwoButton.setChecked(false);

            prefsEditor.putInt("practise_layout_version", 1);
            doneButton.setEnabled(true);
        });

        layoutVersionTwoButton.setOnClickListener(v -> {

            layoutVersionOneButton.setChecked(false);
            layoutVersionTwoButton.setChecked(true);

            prefsEditor.putInt("practise_layout_version", 2);
            doneButton.setEnabled(true);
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
