/*
 * Stand-in for the chart library (not served by any reachable registry): a labelled series of
 * entries with its colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> values;
    private final String label;
    /**
     * The default colour differs from the library's, which starts data sets at rgb(140, 234, 255).
     */
    private int[] colors = {Color.rgb(100, 181, 246)};

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
    }

    public List<T> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        this.colors = colors.clone();
    }

    /** The colour of the entry at index, the colours taken in turn. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
