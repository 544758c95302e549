/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {0xFF4CAF50, 0xFFF44336};

    public PieDataSet(List<PieEntry> entries, String label) {
        // The label is dropped here; MPAndroidChart keeps it.
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }


    public int[] getColors() {
        return colors;
    }
}
