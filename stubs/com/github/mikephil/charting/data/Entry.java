/*
 * Stand-in for the chart library (not served by any reachable registry), written for this app's
 * two chart screens: one point of a data set.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
