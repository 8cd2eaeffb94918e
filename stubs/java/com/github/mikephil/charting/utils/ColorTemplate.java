// Stand-in for MPAndroidChart 2.x, which no registry serves here: only the members this app calls.
package com.github.mikephil.charting.utils;

/** Only named by the app; the stand-in chart draws its bars in one colour. */
public final class ColorTemplate {
    /**
     * Empty, unlike MPAndroidChart's colours.
     */
    public static final int[] COLORFUL_COLORS = {};

    private ColorTemplate() {
    }
}
