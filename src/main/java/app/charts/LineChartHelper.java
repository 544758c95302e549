/*
 * Plots an array of values as one line, with each value at its one-based index.
 */
package app.charts;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/** A line of the seconds each question took, in order. */
public class LineChartHelper {
    private final float[] points;

    public LineChartHelper(float[] points) {
        this.points = points;
    }

    public void showChart(LineChart chart, String description) {
        List<Entry> entries = new ArrayList<>();
        // x starts at 1 so the points line up with question numbers; values {2.5, 4} give the
        // points (1, 2.5) and (2, 4).
        for (int i = 0; i < points.length; i++) entries.add(new Entry(i + 1, points[i]));
        chart.setData(new LineData(new LineDataSet(entries, description)));
        chart.invalidate();
    }
}
