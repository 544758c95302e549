/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
