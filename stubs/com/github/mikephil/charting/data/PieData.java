/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
