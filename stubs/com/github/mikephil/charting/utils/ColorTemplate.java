/*
 * Stand-in for the chart library (not served by any reachable registry): a palette of soft colours
 * that a data set takes in turn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * These colours differ from the library's palette of the same name.
     */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(129, 199, 132), Color.rgb(255, 213, 79), Color.rgb(255, 138, 101),
            Color.rgb(79, 195, 247), Color.rgb(186, 104, 200)
    };
}
