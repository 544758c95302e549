/*
 * Adds nothing to AppCompatTextView: each of the three constructors passes its arguments straight
 * to the superclass. A glyph placed in it is drawn in whatever typeface the layout or theme
 * supplies.
 */
package com.obremex.mathstricks.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view for an icon glyph; the icon font is not shipped, so it shows as text. */
public class MaterialDesignIconsTextView extends AppCompatTextView {
    public MaterialDesignIconsTextView(Context context) {
        super(context);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialDesignIconsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
