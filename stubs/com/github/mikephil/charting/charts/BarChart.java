/*
 * Stand-in for the chart library (not served by any reachable registry): each entry of the bar
 * data sets as a bar from zero to its value, in the set's colours taken in turn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private static final float BAR_WIDTH = 0.8f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Half a bar of room at each end, and bars stand on zero. */
    @Override
    protected void adjustRange() {
        xMin -= 0.5f;
        xMax += 0.5f;
        yMin = Math.min(yMin, 0);
        yMax = Math.max(yMax, 0);
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                paint.setColor(set.getColor(i));
                canvas.drawRect(toX(e.getX() - BAR_WIDTH / 2), toY(Math.max(e.getY(), 0)),
                        toX(e.getX() + BAR_WIDTH / 2), toY(Math.min(e.getY(), 0)), paint);
            }
        }
    }
}
