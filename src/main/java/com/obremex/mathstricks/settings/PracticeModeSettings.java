/*
 * Shows the practice options (problem count, timer seconds, an adaptive switch and an explanation
 * switch) inside a full-screen, non-cancelable dialog. On Start it writes them to the
 * "PracticeModeSettings" preferences and opens ArithmeticPractise with the incoming extras plus an
 * isPractise flag. onCreate reads operationType and level from the intent, binds views and asks
 * ChapterRepository whether that level is supported, locking the controls if it is not. It then
 * loads the saved values into the sliders and switches before any change listener is attached. The
 * saved* fields hold what preferences held on open and decide whether Start is enabled, while the
 * default* fields decide whether Reset is shown.
 */
package com.obremex.mathstricks.settings;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obremex.mathstricks.ArithmeticPractise;
import com.obremex.mathstricks.BaseActivity;
import com.obremex.mathstricks.R;
import app.ratingprompt.ChapterRepository;

/**
 * Settings screen shown in a Dialog instead of the activity's own content view, so every view is
 * looked up through settingsDialog. Saved choices live in the "PracticeModeSettings" preferences file.
 */
public class PracticeModeSettings extends BaseActivity {
    private Dialog settingsDialog;
    private TextView timerLabel, problemCountLabel;
    private TextView resetButton;
    private SharedPreferences prefs;
    private MaterialButton cancelButton, startButton;
    private SwitchMaterial adaptiveModeSwitch, explanationModeSwitch;
    /**
     * savedProblemCount and savedTimerValue are set in configureSlider and the defaults (20 and 0)
     * in bindViews. operationType and level stay 0 when the intent has no extras.
     */
    private int savedProblemCount, savedTimerValue, defaultProblemCount, defaultTimerValue, operationType, level;
    private boolean savedAdaptiveMode, savedExplanationMode;
    /**
     * The launching intent's bundle; Start adds isPractise to it and forwards the whole bundle to
     * ArithmeticPractise.
     */
    private Bundle extras;
    private Slider problemCountSlider, timerSlider;
    private LinearLayout problemPanel;
    private LinearLayout settingsContent;
    private ImageView problemIcon;
    private TextView problemDisplayText;
    private TextView headerLabel;
    private TextView timerValueLabel;
    private LinearLayout hintPanel;
    private ProgressBar loadingIndicator;
    private TextView problemTitleText;
    private ProgressBar secondaryLoadingIndicator;
    private TextView levelText;
    private LinearLayout timerHintContainer;

    private TextView adaptiveHintView;

    private TextView adaptiveInfoText;

    /**
     * Enables or disables the switches, the sliders, Reset and Start, and dims the settings block
     * to half opacity. Used to lock the controls when the level is not supported.
     */
    private void setSettingsEnabled(boolean enabled) {
        adaptiveModeSwitch.setEnabled(enabled);
        problemCountSlider.setEnabled(enabled);
        timerSlider.setEnabled(enabled);
        resetButton.setEnabled(enabled);
        // Enabling does not turn Start on. Start stays governed by hasUnsavedChanges, so it lights
        // up only after a control differs from its saved value.
        if (!enabled) startButton.setEnabled(false);

        // Read from the dialog on each call rather than from the field, and skipped when the
        // lookup gives null.
        SwitchMaterial explanationSwitch =
                settingsDialog.findViewById(R.id.explanationSwitch);
        if (explanationSwitch != null) {
            explanationSwitch.setEnabled(enabled);
        }

        // Full opacity when enabled and half when locked, applied to the settingsContent block as
        // a whole.
        float alpha = enabled ? 1.0f : 0.5f;

        settingsContent.setAlpha(alpha);

    }

    /**
     * Formats locked_problem_banner with the chapter's display level plus one and the chapter
     * name, so a display level of 0 shows as 1.
     */
    private String buildProblemDescription() {

        int displayLevel = getDisplayLevel(operationType);
        ChapterRepository.Chapter chapter =
                ChapterRepository.getChapter(operationType, PracticeModeSettings.this);

        return getString(
                R.string.locked_problem_banner,
                displayLevel + 1,
                chapter.getName()
        );
    }

    private int getDisplayLevel(int opType) {
        return ChapterRepository.toDisplayLevel(opType);
    }

    /**
     * Must run first, because every other method reads these fields. It also sets the defaults
     * that Reset restores: 20 problems and a 0-second timer.
     */
    private void bindViews() {
        cancelButton    = settingsDialog.findViewById(R.id.cancelButton);
        timerLabel      = settingsDialog.findViewById(R.id.timerLabel);
        problemCountLabel = settingsDialog.findViewById(R.id.problemCountLabel);
        startButton     = settingsDialog.findViewById(R.id.startButton);
        resetButton     = settingsDialog.findViewById(R.id.resetBtn);
        problemCountSlider   = settingsDialog.findViewById(R.id.problemCountSlider);
        timerSlider     = settingsDialog.findViewById(R.id.timerSlider);
        timerHintContainer  = settingsDialog.findViewById(R.id.timerHintContainer);
        adaptiveInfoText    = settingsDialog.findViewById(R.id.adaptiveHint);
        adaptiveHintView    = settingsDialog.findViewById(R.id.timerHintText);
        adaptiveModeSwitch  = settingsDialog.findViewById(R.id.adaptiveSwitch);
        explanationModeSwitch = settingsDialog.findViewById(R.id.explanationSwitch);
        defaultTimerValue   = 0;
        defaultProblemCount = 20;
        problemPanel = settingsDialog.findViewById(R.id.problemPanel);
        settingsContent = settingsDialog.findViewById(R.id.settingsContent);
        problemIcon = settingsDialog.findViewById(R.id.problemIcon);
        problemDisplayText = settingsDialog.findViewById(R.id.problemTempText);
        headerLabel = settingsDialog.findViewById(R.id.snackMessage);
        timerValueLabel = settingsDialog.findViewById(R.id.snackText);
        hintPanel = settingsDialog.findViewById(R.id.snackBar);
        loadingIndicator = settingsDialog.findViewById(R.id.Progress1);
        problemTitleText = settingsDialog.findViewById(R.id.tempText);
        secondaryLoadingIndicator = settingsDialog.findViewById(R.id.progressBar1);
        levelText = settingsDialog.findViewById(R.id.tempText1);
    }

    private boolean isLevelSupported() {
        return ChapterRepository.isLevelSupported(level, operationType);
    }

    /**
     * Adaptive on hides the timer hint container and shows adaptiveHintView, and off does the
     * reverse, so on a supported level exactly one of the two is visible.
     */
    private void updateAdaptiveHint(boolean isOn) {

        boolean levelSupported =
                ChapterRepository.isLevelSupported(level, operationType);

        // Locked levels leave the hint views as they are
        if (!levelSupported) {
            return;
        }

        if (isOn) {
            timerHintContainer.setVisibility(View.GONE);
            adaptiveHintView.setVisibility(View.VISIBLE);
        } else {
            timerHintContainer.setVisibility(View.VISIBLE);
            adaptiveHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the fullscreen flag on the dialog's own window, which is where the settings are drawn.
     */
    private void hideSystemUi() {
        settingsDialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /** Start saves the choices, so it is enabled while any control differs from its saved value. */
    private boolean hasUnsavedChanges() {
        // Slider values are floats on a step of 1, so the int cast compares whole numbers. For
        // example, saved 20 and a slider at 20.0 count as unchanged.
        return (int) problemCountSlider.getValue() != savedProblemCount
                || (int) timerSlider.getValue() != savedTimerValue
                || adaptiveModeSwitch.isChecked() != savedAdaptiveMode
                || explanationModeSwitch.isChecked() != savedExplanationMode;
    }

    /**
     * Each control's listener sets the Start button from the state of all of them, so a change
     * turned back leaves Start on while another remains.
     */
    private void setupListeners() {

        // Saving happens only here. The four values go through apply, which writes in the
        // background. The practice screen is then started with CLEAR_TOP | NEW_TASK and this
        // activity finishes, which dismisses the dialog in onDestroy.
        startButton.setOnClickListener(view -> {
            Intent intent = new Intent(activityContext, ArithmeticPractise.class);
            extras.putBoolean("isPractise", true);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("noOfProblems", (int) problemCountSlider.getValue());
            editor.putInt("timerValue", (int) timerSlider.getValue());
            editor.putBoolean("isAdaptiveMode", adaptiveModeSwitch.isChecked());
            editor.putBoolean("isExplanationMode", explanationModeSwitch.isChecked());
            editor.apply();

            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        // Closes without writing preferences, so any moved control is dropped.
        cancelButton.setOnClickListener(view -> finish());

        // Restores the defaults on screen without saving. With 30 problems saved, Reset moves the
        // slider to 20, and Start becomes enabled because 20 differs from 30.
        resetButton.setOnClickListener(view -> {

            problemCountSlider.setValue(defaultProblemCount);
            timerSlider.setValue(defaultTimerValue);
            adaptiveModeSwitch.setChecked(false);
            explanationModeSwitch.setChecked(false);
            // The sliders' programmatic moves reach no user branch, so Reset updates both here.
            updateResetVisibility();
            startButton.setEnabled(hasUnsavedChanges());
        });

        // Adaptive mode counts toward Reset visibility, so this switch refreshes Reset as well as
        // the hint and Start.
        adaptiveModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateAdaptiveHint(isChecked);
            startButton.setEnabled(hasUnsavedChanges());
            updateResetVisibility();
        });

        // The explanation switch is not part of the Reset check, so only Start is refreshed here.
        explanationModeSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            startButton.setEnabled(hasUnsavedChanges());
        });
    }

    /**
     * Reloads both saved values from preferences on every call and tells the two sliders apart by
     * view id. Problem count runs 1–50 and the timer 0–100 seconds, both in steps of 1.
     */
    private void configureSlider(Slider slider) {
        savedProblemCount = prefs.getInt("noOfProblems", 20);
        savedTimerValue   = prefs.getInt("timerValue", 0);

        if (slider.getId() == problemCountSlider.getId()) {
            slider.setValueFrom(1);
            slider.setValueTo(50);
            slider.setValue(savedProblemCount);
            slider.setStepSize(1);
            // The label is set without moving it, because in onCreate the slider has not been laid
            // out and its width reads 0, which would misplace the label.
            updateSliderLabel(problemCountSlider, problemCountLabel, savedProblemCount, false);
        } else {
            slider.setValueFrom(0);
            slider.setValueTo(100);
            slider.setStepSize(1);
            slider.setValue(savedTimerValue);
            updateSliderLabel(timerSlider, timerLabel, savedTimerValue, false);
        }

        // Attached after setValue, so loading the saved value does not call it. A user drag
        // enables Start as soon as the value differs from the saved one, then disables it again if
        // nothing differs. For example, with 20 saved, dragging to 25 enables Start, and dragging
        // back to 20 with the other controls unchanged disables it. Programmatic moves, such as
        // Reset, only update the label.
        slider.addOnChangeListener((changedSlider, value, fromUser) -> {
            if (fromUser) {
                if (slider.getId() == problemCountSlider.getId()) {
                    updateSliderLabel(problemCountSlider, problemCountLabel, value, true);
                    if (value != savedProblemCount) startButton.setEnabled(true);
                } else {
                    updateSliderLabel(timerSlider, timerLabel, value, true);
                    if (value != savedTimerValue) startButton.setEnabled(true);
                }
                updateResetVisibility();

                // Once every control is back at its saved value, Start is disabled.
                if (!hasUnsavedChanges()) {
                    startButton.setEnabled(false);
                }

            } else {
                if (slider.getId() == problemCountSlider.getId()) {
                    updateSliderLabel(problemCountSlider, problemCountLabel, value, true);
                } else {
                    updateSliderLabel(timerSlider, timerLabel, value, true);
                }
            }
        });
    }

    /**
     * Runs before setupListeners, so this setChecked does not fire the switch listener, and the
     * hint is updated here by hand instead.
     */
    private void loadAdaptiveMode() {
        savedAdaptiveMode = prefs.getBoolean("isAdaptiveMode", false);
        adaptiveModeSwitch.setChecked(savedAdaptiveMode);
        updateAdaptiveHint(savedAdaptiveMode);
    }

    /**
     * On a supported level this hides the lock panel and enables the controls. Otherwise it shows
     * the panel, puts the chapter banner into both problemDisplayText and problemTitleText,
     * formats the level into toolkit_locked_level and locks the controls.
     */
    private void updateProblemSection() {

        if (isLevelSupported()) {
            problemPanel.setVisibility(View.GONE);
            problemIcon.setVisibility(View.GONE);
            problemDisplayText.setVisibility(View.GONE);
            hintPanel.setVisibility(View.GONE);
            setSettingsEnabled(true);
            return;
        }

        ChapterRepository.getChapter(operationType, PracticeModeSettings.this)
                .getName();
        problemPanel.setVisibility(View.VISIBLE);
        problemIcon.setVisibility(View.VISIBLE);

        String message = buildProblemDescription();
        problemDisplayText.setText(message);
        problemDisplayText.setVisibility(View.VISIBLE);

        problemTitleText.setText(message);

        // Uses level as passed in the intent, not the display level used by the banner.
        String levelMessage = String.format(
                activityContext.getString(R.string.toolkit_locked_level),
                level
        );
        levelText.setText(levelMessage);
        setSettingsEnabled(false);
    }

    private void loadExplanationMode() {
        savedExplanationMode = prefs.getBoolean("isExplanationMode", false);
        explanationModeSwitch.setChecked(savedExplanationMode);
    }

    /**
     * Reset shows when the problem count is not 20, the timer is not 0 or adaptive mode is on; the
     * explanation switch is ignored. The two conditions are exact opposites, so one of them always
     * applies.
     */
    private void updateResetVisibility() {
        if ((int) problemCountSlider.getValue() != defaultProblemCount
                || (int) timerSlider.getValue() != defaultTimerValue
                || adaptiveModeSwitch.isChecked()) {
            resetButton.setVisibility(View.VISIBLE);
        }
        if ((int) problemCountSlider.getValue() == defaultProblemCount
                && (int) timerSlider.getValue() == defaultTimerValue
                && !adaptiveModeSwitch.isChecked()) {
            resetButton.setVisibility(View.GONE);
        }
    }

    /**
     * When moveLabel is false, only the text is set. When it is true, the label is also centred over
     * the thumb. Example: padding 20, width 440, range 1–50, value 25 gives 20 + 24/49 × 400 ≈
     * 215. With a 40 px label, the left margin is 195.
     */
    private void updateSliderLabel(Slider slider, TextView label, float value, boolean moveLabel) {
        // The timer label reads like "45 secs", while the problem label is the bare number.
        label.setText(slider.getId() == problemCountSlider.getId()
                ? String.valueOf((int) value)
                : (int) value + " secs");
        // Measuring with unspecified specs gives the label's natural width, which is used below to
        // centre it.
        label.measure(0, 0);
        if (moveLabel) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Uses the slider's current value rather than the value parameter; inside the change
            // listener the two are equal. Timer example: padding 20, width 440, range 0–100 and
            // value 50 give 20 + 0.5 × 400 = 220, minus half the label width.
            int offset = (slider.getTrackSidePadding()
                    + (int) ((slider.getValue() - slider.getValueFrom())
                    / (slider.getValueTo() - slider.getValueFrom())
                    * (slider.getWidth() - slider.getTrackSidePadding() * 2)))
                    - label.getMeasuredWidth() / 2;
            layoutParams.setMargins(offset, 0, 0, 0);

            // Only the timer label gets a 10 dp left padding, converted to pixels for the screen
            // density.
            if (slider.getId() != problemCountSlider.getId()) {
                int px = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        (float) 10,
                        getResources().getDisplayMetrics()
                );
                label.setPadding(px, label.getPaddingTop(),
                        label.getPaddingRight(), label.getPaddingBottom());
            }

            // A fresh LayoutParams replaces whatever the label had, so only the left margin
            // computed above remains.
            label.setLayoutParams(layoutParams);
            label.requestLayout();
        }
    }

    /**
     * The order of calls matters. Views are bound before anything reads them, and the lock state
     * is set before the sliders and switches load. Reset visibility is computed once all four
     * controls hold their saved values. Switch listeners come last, so loading fires none of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        if (extras != null) {
            // The operation type key comes from a string resource and the level key is a literal;
            // a missing key reads as 0.
            operationType = extras.getInt(activityContext.getString(R.string.operationType));
            level         = extras.getInt("level");
        }

        // The field starts null on a new activity, so each onCreate creates a dialog.
        if (settingsDialog == null) {
            settingsDialog = new Dialog(PracticeModeSettings.this, R.style.PractiseSettingsDialog);
        }
        settingsDialog.setContentView(R.layout.practise_mode_settings);

        // A private file, separate from the default preferences that the layout and display style
        // screens use.
        prefs = activityContext.getSharedPreferences("PracticeModeSettings", MODE_PRIVATE);

        bindViews();
        updateProblemSection();
        configureSlider(problemCountSlider);
        configureSlider(timerSlider);
        loadAdaptiveMode();
        loadExplanationMode();
        updateResetVisibility();
        setupListeners();
        hideSystemUi();
        // Made non-cancelable after showing, so back presses and outside touches do not dismiss
        // it. Cancel and Start close the screen through finish.
        settingsDialog.show();
        settingsDialog.setCancelable(false);
        settingsDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        super.onDestroy();
        settingsDialog.dismiss();
    }
}
