/*
 * Carries a user's choice between screens as an enum constant's name in an Intent extra; toIntent
 * writes it and from reads it back.
 */
package app.types;

import android.content.Intent;

/** Where the user goes from a result or a dialog over the session. */
public enum ResultAction {
    Home, Ok, PlayAgain, Switch, EndTest, NA, Quit, Resume;

    /** The extra a dialog screen returns its choice under. */
    public static final String EXTRA = "result_action";

    /** The choice a dialog screen returned, or NA when it returned none. */
    public static ResultAction from(Intent data) {
        if (data == null || data.getStringExtra(EXTRA) == null) return NA;
        // valueOf throws IllegalArgumentException if the extra holds a name that matches no
        // constant.
        return valueOf(data.getStringExtra(EXTRA));
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA, name());
    }
}
