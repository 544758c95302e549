/*
 * A modal pause dialog. Each button finishes it with RESULT_OK and a ResultAction intent: Resume,
 * PlayAgain, EndTest or Quit. Back counts as Resume, and touches outside are ignored, so the
 * caller always gets one of the four actions.
 */
package com.obremex.mathstricks.util.dialogutil;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obremex.mathstricks.R;

import app.types.ResultAction;

/** The pause menu over a session: resume, restart, end the task now, or quit to the levels. */
public class DialogPauseUtils extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pause_practise);
        // Outside touches are ignored, so the dialog never closes without an action.
        setFinishOnTouchOutside(false);
        findViewById(R.id.pause_resume).setOnClickListener(v -> answer(ResultAction.Resume));
        findViewById(R.id.pause_restart).setOnClickListener(v -> answer(ResultAction.PlayAgain));
        findViewById(R.id.pause_end).setOnClickListener(v -> answer(ResultAction.EndTest));
        findViewById(R.id.pause_quit).setOnClickListener(v -> answer(ResultAction.Quit));
    }

    @Override
    public void onBackPressed() {
        answer(ResultAction.Resume);
    }

    private void answer(ResultAction action) {
        setResult(Activity.RESULT_OK, action.toIntent());
        finish();
    }
}
