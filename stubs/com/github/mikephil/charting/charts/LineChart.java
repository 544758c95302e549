/* Stand-in for MPAndroidChart, which is not served here: chart views that keep the data the helpers give them and draw it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF3F51B5);
        paint.setStrokeWidth(4);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        List<Entry> entries = data.getDataSet().getEntries();
        float maxY = 1;
        for (Entry entry : entries) maxY = Math.max(maxY, entry.getY());
        for (int i = 1; i < entries.size(); i++) {
            // Points are spaced evenly by index and their x values are ignored, unlike
            // MPAndroidChart, which places each point by its x.
            float step = getWidth() / (float) (entries.size() - 1);
            canvas.drawLine((i - 1) * step, getHeight() * (1 - entries.get(i - 1).getY() / maxY),
                    i * step, getHeight() * (1 - entries.get(i).getY() / maxY), paint);
        }
    }
}
