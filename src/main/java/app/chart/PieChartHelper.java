/*
 * Draws a two-slice pie from a bound Summary: completed levels against the levels still left.
 * bindSummary must be called before draw.
 */
package app.chart;

import android.content.Context;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import stats.Summary;

/** A donut of the levels mastered against those still to clear. */
public class PieChartHelper {
    private final Context context;
    private Summary summary;

    public PieChartHelper(Context context) {
        this.context = context;
    }

    public void bindSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * The summary is read when draw runs; if none has been bound, this throws a
     * NullPointerException.
     */
    public void draw(PieChart chart, String centerText, boolean showLabels) {
        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(summary.getCompleted(), showLabels ? context.getString(R.string.pie_label_mastered) : ""));
        // The second slice is total minus completed, so 4 of 10 gives 6; when showLabels is false,
        // both labels are blank.
        entries.add(new PieEntry(summary.getTotal() - summary.getCompleted(), showLabels ? context.getString(R.string.pie_label_remaining) : ""));
        chart.setCenterText(centerText);
        chart.setData(new PieData(new PieDataSet(entries, centerText)));
        // invalidate makes the chart redraw with the new data.
        chart.invalidate();
    }
}
