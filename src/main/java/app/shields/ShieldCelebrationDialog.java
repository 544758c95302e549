/*
 * Shows an alert with the activated shield's icon, name and description, and on the main thread
 * dismisses it 1.5 s after the dialog is created. The shield type travels in the fragment
 * arguments.
 */
package app.shields;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.obremex.mathstricks.R;

/** A short splash telling that a shield is now active; it closes itself after 1.5 s. */
public class ShieldCelebrationDialog extends DialogFragment {

    public static ShieldCelebrationDialog newInstance(ShieldType type) {
        ShieldCelebrationDialog dialog = new ShieldCelebrationDialog();
        Bundle args = new Bundle();
        // Because the type is kept in the arguments, onCreateDialog can read it again when the
        // fragment is recreated; each recreation also starts a new timer.
        args.putSerializable("shield", type);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ShieldType type = (ShieldType) requireArguments().getSerializable("shield");
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // isAdded skips the dismiss if the fragment has already left its activity, and the
            // state-loss variant lets the dismiss run even after the activity has saved its state.
            if (isAdded()) dismissAllowingStateLoss();
        }, 1500);
        return new AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.ic_shield_rewards)
                .setTitle(getString(R.string.shield_activated, getString(type.nameRes)))
                .setMessage(type.descriptionRes)
                .create();
    }
}
