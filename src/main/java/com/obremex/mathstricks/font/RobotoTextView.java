/*
 * Adds nothing to AppCompatTextView: all three constructors pass their arguments through
 * unchanged. No typeface is set here, so the text keeps the one the theme or layout gives it.
 */
package com.obremex.mathstricks.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view for the Roboto face, the platform's default sans-serif. */
public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
