/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
