/*
 * Adds no behaviour to FloatingActionButton; the constructor used by layout inflation only passes
 * its arguments on.
 */
package com.obremex.mathstricks.util.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** The result screen's help button. */
public class MovableFloatingActionButton extends FloatingActionButton {
    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
