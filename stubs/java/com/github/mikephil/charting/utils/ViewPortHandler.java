// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of ValueFormatter here. The stand-in chart keeps no viewport state, so it
 * passes null for it.
 */
public final class ViewPortHandler {
    private ViewPortHandler() {
    }
}
