// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A plain bar chart: keeps its data and draws one bar per entry in the slot of its x index, scaled
 * so the largest value fills the height, with the x labels below. The other settings are ignored.
 */
public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF607D8B);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void clear() {
        setData(null);
    }

    public XAxis getXAxis() {
        // A fresh axis per call, unlike MPAndroidChart, which returns the chart's own axis.
        return new XAxis();
    }

    public YAxis getAxisRight() {
        return new YAxis();
    }

    public Legend getLegend() {
        return new Legend();
    }

    public void setDescription(String description) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateY(int durationMillis) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) return;
        List<String> labels = data.getXVals();
        List<BarEntry> entries = data.getDataSet().getEntries();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, e.getVal());
        if (labels.isEmpty()) return;
        float slot = (float) getWidth() / labels.size();
        float base = getHeight() - paint.getFontSpacing();
        for (BarEntry e : entries) {
            // Negative values draw no bar here, unlike MPAndroidChart.
            float height = max > 0 ? base * Math.max(e.getVal(), 0) / max : 0;
            canvas.drawRect(slot * (e.getXIndex() + 0.2f), base - height, slot * (e.getXIndex() + 0.8f), base, paint);
        }
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), slot * (i + 0.5f), getHeight() - paint.descent(), paint);
        }
    }
}
