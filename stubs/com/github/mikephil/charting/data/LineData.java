/*
 * Stand-in for the chart library (not served by any reachable registry): a line chart's data sets.
 */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
