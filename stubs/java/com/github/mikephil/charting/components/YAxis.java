/*
 * Stand-in for MPAndroidChart 2 (com.github.mikephil.charting), a chart renderer that no registry
 * serves: it draws nothing. It keeps the data that the app gives it; its other setters only take
 * their values.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setSpaceBottom(float percent) {
    }

    public void setStartAtZero(boolean enabled) {
    }
}
