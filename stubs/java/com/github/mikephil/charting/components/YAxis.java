// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.components;

/** The stand-in chart draws no y axis. */
public class YAxis {
    public void setEnabled(boolean enabled) {
    }
}
