/*
 * Stand-in for the chart library (not served by any reachable registry): a bar chart's data sets.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
