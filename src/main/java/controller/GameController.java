/*
 * Owns at most one hint dialog for the missing-number screen and reads everything it shows through
 * Callbacks at the moment showHint runs. Back presses and outside touches cannot dismiss the
 * dialog, so the player leaves it only by its buttons. resume closes it and hands control back
 * through resumeAnswering, while the level button calls showLevelPicker. release drops the dialog
 * and may be called at any time, even when none is showing.
 */
package controller;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.obremex.mathstricks.R;

import progress.ProgressStore;

/**
 * The missing-number screen's hint: a dialog with a tip and the round so far, from which the
 * player can also open the level picker. Closing it lets the player answer again.
 */
public class GameController {

    /** What the controller reads from, and asks of, the game screen. */
    public interface Callbacks {
        String getCategoryLabel();
        int getLevel();
        int getAnsweredCount();
        int getTotalQuestions();
        int getPoints();
        int getCorrectCount();
        int getStreak();
        double getAccuracy();
        ProgressStore getProgressStore();
        String getLevelName(int level);
        void showLevelPicker();
        void onRestartRequested();
        void finishActivity();
        void resumeAnswering();
        void resumeGame();
    }

    private final Activity activity;
    private final Callbacks callbacks;
    private AlertDialog dialog;

    public GameController(Activity activity, Callbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void showHint() {
        // Closes any earlier hint first, so repeated calls do not stack dialogs.
        release();
        int level = callbacks.getLevel();
        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.missing_hint_title)
                .setMessage(activity.getString(R.string.missing_hint_message, level,
                        callbacks.getLevelName(level), callbacks.getAnsweredCount(),
                        callbacks.getTotalQuestions(), callbacks.getCorrectCount(),
                        callbacks.getPoints(), callbacks.getStreak(), callbacks.getAccuracy()))
                .setPositiveButton(R.string.game_paused_resume, (d, which) -> resume())
                .setNeutralButton(R.string.select_level_title, (d, which) -> callbacks.showLevelPicker())
                .setCancelable(false)
                .show();
    }

    /** Closes the hint and lets the player answer again. */
    public void resume() {
        release();
        callbacks.resumeAnswering();
    }

    public void release() {
        // Works with no dialog or one already closed. Clearing the field lets the next showHint
        // start fresh.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
