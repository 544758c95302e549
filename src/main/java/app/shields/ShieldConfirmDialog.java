/*
 * Base of the shield confirm dialogs. withArguments stores the shield type and the remaining count
 * in the fragment arguments. onCreateDialog builds the alert from those arguments and the
 * subclass's messageRes. Every outcome goes to the subclass's report: Use reports true, and
 * Cancel, back or an outside touch report false.
 */
package app.shields;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obremex.mathstricks.R;

/**
 * The shape the shield confirmations share: the shield's name, a question with the stock left,
 * Use and Cancel. Back and an outside touch report a cancel too.
 */
public abstract class ShieldConfirmDialog extends DialogFragment {

    /**
     * Returns the same dialog it was given, so a subclass factory can create it and fill its
     * arguments in one expression.
     */
    static <T extends ShieldConfirmDialog> T withArguments(T dialog, ShieldType type, int remaining) {
        Bundle args = new Bundle();
        args.putSerializable("shield", type);
        args.putInt("remaining", remaining);
        dialog.setArguments(args);
        return dialog;
    }

    /** The question asked, formatted with the stock left. */
    abstract int messageRes();

    /**
     * Receives true for Use and false for each way of backing out; the subclasses forward it to
     * their listener.
     */
    abstract void report(boolean confirmed);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShieldType type = (ShieldType) requireArguments().getSerializable("shield");
        return new AlertDialog.Builder(requireContext())
                .setTitle(type.nameRes)
                .setMessage(getString(messageRes(), requireArguments().getInt("remaining")))
                .setPositiveButton(R.string.shield_use, (dialog, which) -> report(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> report(false))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back and an outside touch cancel the dialog without pressing a button, so they are
        // reported as false here.
        report(false);
    }
}
