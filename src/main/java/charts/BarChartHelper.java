/*
 * Fills a bar chart with each chapter's cleared percentage, read from ChapterRepository summaries
 * in getChapterIds order.
 */
package charts;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.ratingprompt.ChapterRepository;

/** One bar per chapter, in chapter order: the percent of its levels cleared. */
public class BarChartHelper {
    private final Context context;

    public BarChartHelper(Context context) {
        this.context = context;
    }

    public void draw(BarChart chart, String heading) {
        List<BarEntry> entries = new ArrayList<>();
        int[] chapterIds = ChapterRepository.getChapterIds();
        for (int i = 0; i < chapterIds.length; i++) {
            try {
                // The x value is the index in the id array, not the chapter id: ids {4, 9} give
                // bars at 0 and 1.
                entries.add(new BarEntry(i, ChapterRepository.getSummary(chapterIds[i], context).getPercent()));
            } catch (JSONException e) {
                // A chapter whose summary fails to parse is logged and gets no bar, leaving a gap
                // at its x index.
                e.printStackTrace();
            }
        }
        chart.setData(new BarData(new BarDataSet(entries, heading)));
        chart.invalidate();
    }
}
