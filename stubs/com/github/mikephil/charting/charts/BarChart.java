/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bars always get this one color in this stub, unlike MPAndroidChart, which takes colors
        // from the data set and also draws axes and labels.
        paint.setColor(0xFF3F51B5);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /** Bars side by side, scaled so the tallest fills the height. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getEntries().isEmpty()) return;
        List<BarEntry> entries = data.getDataSet().getEntries();
        float maxY = 1;
        for (BarEntry entry : entries) maxY = Math.max(maxY, entry.getY());
        float step = getWidth() / (float) entries.size();
        for (int i = 0; i < entries.size(); i++) {
            canvas.drawRect(i * step + step / 4, getHeight() * (1 - entries.get(i).getY() / maxY),
                    i * step + step * 3 / 4, getHeight(), paint);
        }
    }
}
