/*
 * Confirms spending a time freeze shield. It reuses the shared confirm dialog with its own
 * question and passes the user's answer to a listener that the caller sets.
 */
package app.shields;

import app.practise.PractiseMode;

import com.obremex.mathstricks.R;

/** Asks whether to spend a time freeze shield now. */
public class TimeFreezeConfirmDialog extends ShieldConfirmDialog {

    public interface TimeFreezeConfirmListener {
        void onCancel();

        void onConfirm();
    }

    private TimeFreezeConfirmListener listener;

    public static TimeFreezeConfirmDialog newInstance(ShieldType type, int remaining, PractiseMode mode) {
        return withArguments(new TimeFreezeConfirmDialog(), type, remaining);
    }

    public void setListener(TimeFreezeConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    int messageRes() {
        return R.string.shield_confirm_time_freeze;
    }

    @Override
    void report(boolean confirmed) {
        // The listener is not stored in the fragment arguments, so it must be set on each
        // instance; when no listener is set, the answer is dropped.
        if (listener == null) return;
        if (confirmed) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
