// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The bars of one chart: entries, bar colours (used in turn, one per entry) and bar spacing. */
public class BarDataSet {
    private final List<BarEntry> entries;
    private int[] colors = { Color.GRAY };
    private float barSpacePercent;

    /** The label would name the set in the legend, which this chart does not draw. */
    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Share of each bar's slot, in percent, left empty between bars. */
    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public int[] getColors() {
        return colors;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
