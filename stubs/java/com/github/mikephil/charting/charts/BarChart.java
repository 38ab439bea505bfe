/*
 * Stand-in for MPAndroidChart 2 (com.github.mikephil.charting), a chart renderer that no registry
 * serves: it draws nothing. It keeps the data that the app gives it; its other setters only take
 * their values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

public class BarChart extends BarLineChartBase<ChartData<?>> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }
}
