// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The bars of one chart. Colours and spacing are not kept: the stand-in draws plain bars. */
public class BarDataSet {
    private final List<BarEntry> entries;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int[] colors) {
    }

    public void setBarSpacePercent(float percent) {
    }

    public List<BarEntry> getEntries() {
        return entries;
    }
}
