/*
 * Shows a practice summary passed in the intent, then returns the chosen follow-up to the caller.
 * Results returns EndTest and Again returns PlayAgain, each as an OK result built by
 * ResultAction.toIntent. The dialog cannot be dismissed by touching outside it.
 */
package com.obremex.mathstricks.util.dialogutil;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import app.types.ResultAction;
import session.SessionSummary;

/** The adaptive feedback at the end of a practice: how the latest answers went, then the result or another round. */
public class DialogAdaptiveFeedbackUtil extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_adaptive_practise);
        // Only the two buttons or Back can close it; Back returns the default canceled result with
        // no action.
        setFinishOnTouchOutside(false);
        // The caller must put a SessionSummary under this key before starting the dialog.
        SessionSummary summary = getIntent().getParcelableExtra("sessionSummary");
        ((TextView) findViewById(R.id.adaptive_title)).setText(summary.getTitle());
        ((TextView) findViewById(R.id.adaptive_message)).setText(getString(R.string.adaptive_score,
                summary.getCorrectCount(), summary.getAnswers().size(), summary.getPercentCorrect(), summary.getMessage()));
        findViewById(R.id.adaptive_results).setOnClickListener(v -> answer(ResultAction.EndTest));
        findViewById(R.id.adaptive_again).setOnClickListener(v -> answer(ResultAction.PlayAgain));
    }

    /**
     * The action travels in the result intent, and the caller decodes it.
     */
    private void answer(ResultAction action) {
        setResult(Activity.RESULT_OK, action.toIntent());
        finish();
    }
}
