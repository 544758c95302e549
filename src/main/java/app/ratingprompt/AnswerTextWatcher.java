/*
 * Adapts TextWatcher to a two-argument callback that receives the watched field and its full text
 * once per edit.
 */
package app.ratingprompt;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** Hands the watched field's whole text to onTextChanged after each change. */
public abstract class AnswerTextWatcher implements TextWatcher {
    private final TextView view;

    public AnswerTextWatcher(TextView view) {
        this.view = view;
    }

    /**
     * Not the framework method: this overload is what subclasses implement, while the
     * four-argument one stays empty so each edit is reported once, from afterTextChanged.
     */
    public abstract void onTextChanged(TextView view, String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changing the field inside the callback fires afterTextChanged again, so a subclass that
        // edits the text must stop the loop itself.
        onTextChanged(view, s.toString());
    }
}
