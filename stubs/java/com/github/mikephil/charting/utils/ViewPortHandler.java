// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.utils;

/** Only a parameter type of ValueFormatter here. */
public final class ViewPortHandler {
    private ViewPortHandler() {
    }
}
