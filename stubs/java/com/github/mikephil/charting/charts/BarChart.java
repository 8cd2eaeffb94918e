// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * A plain bar chart: one bar per entry, in the slot of its x index, scaled so the largest value
 * fills the height; the formatted value above each bar and the x labels below. Animation,
 * description and zoom settings are only stored (this chart neither animates nor zooms).
 */
public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private String description;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;
    private int animationDurationY;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF444444);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Removes the data; the chart is then drawn empty. */
    public void clear() {
        data = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void animateY(int durationMillis) {
        this.animationDurationY = durationMillis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getEntries();
        List<String> labels = data.getXVals();

        int slots = labels.size();
        float max = 0f;
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            max = Math.max(max, entry.getVal());
        }
        if (slots == 0) return;

        float lineHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // room for the value text above the tallest bar, and for the labels below the bars
        float top = getPaddingTop() + lineHeight;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isEnabled() ? lineHeight : 0f);
        if (right <= left || bottom <= top) return;

        float slotWidth = (right - left) / slots;
        float barWidth = slotWidth * (1f - dataSet.getBarSpacePercent() / 100f);
        int[] colors = dataSet.getColors();
        ValueFormatter formatter = data.getValueFormatter();

        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            if (entry.getXIndex() < 0) continue;
            float centerX = left + slotWidth * (entry.getXIndex() + 0.5f);
            float barHeight = max > 0f && entry.getVal() > 0f ? (bottom - top) * entry.getVal() / max : 0f;
            if (colors != null && colors.length > 0) barPaint.setColor(colors[i % colors.length]);
            canvas.drawRect(centerX - barWidth / 2f, bottom - barHeight, centerX + barWidth / 2f, bottom, barPaint);

            String text = formatter != null
                    ? formatter.getFormattedValue(entry.getVal(), entry, 0, null)
                    : String.valueOf(entry.getVal());
            canvas.drawText(text, centerX, bottom - barHeight - textPaint.descent(), textPaint);
        }

        if (xAxis.isEnabled()) {
            for (int i = 0; i < labels.size(); i++) {
                canvas.drawText(labels.get(i), left + slotWidth * (i + 0.5f), bottom - textPaint.ascent(), textPaint);
            }
        }
    }
}
