/*
 * Draws a two-slice pie of a success count against a failure count, always labelled as correct and
 * wrong. The counts come either from the four-argument constructor or from setData, which turns a
 * Summary into completed and remaining. The Context-only constructor leaves both counts at zero
 * until setData is called. draw and showChart give the same result.
 */
package app.charts;

import android.content.Context;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

import app.practise.PractiseMode;
import stats.Summary;

/** A pie of right against wrong answers, or of levels cleared against levels left. */
public class PieChartHelper {
    private int success;
    private int failure;
    private final Context context;

    public PieChartHelper(int success, int failure, PractiseMode mode, Context context) {
        // Sets both counts directly; 7 and 3 give slices of 7 correct and 3 wrong.
        this.success = success;
        this.failure = failure;
        this.context = context;
    }

    public PieChartHelper(Context context) {
        // Both counts stay at zero until setData is called.
        this.context = context;
    }

    public void setData(Summary summary) {
        // Overwrites both counts: completed becomes the first slice and total minus completed the
        // second, so 4 of 10 gives 4 and 6.
        success = summary.getCompleted();
        failure = summary.getTotal() - summary.getCompleted();
    }

    public void draw(PieChart chart, String centerText, boolean showLabels) {
        showChart(chart, centerText, showLabels);
    }

    public void showChart(PieChart chart, String centerText, boolean showLabels) {
        List<PieEntry> entries = new ArrayList<>();
        // Labels come from the correct and wrong strings whichever way the counts were set.
        entries.add(new PieEntry(success, showLabels ? context.getString(R.string.chart_correct) : ""));
        entries.add(new PieEntry(failure, showLabels ? context.getString(R.string.chart_wrong) : ""));
        chart.setCenterText(centerText);
        chart.setData(new PieData(new PieDataSet(entries, centerText)));
        chart.invalidate();
    }
}
