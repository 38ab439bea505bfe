/*
 * Stand-in for MPAndroidChart 2 (com.github.mikephil.charting), a chart renderer that no registry
 * serves: it draws nothing. It keeps the data that the app gives it; its other setters only take
 * their values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Legend legend = new Legend();
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * This does nothing here, while in the library it recalculates the value ranges, axes and
     * legend from the current data.
     */
    public void notifyDataSetChanged() {
    }

    public void highlightValues(Highlight[] highs) {
    }

    public void setDescription(String desc) {
    }

    public void setNoDataText(String text) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void animateX(int durationMillis) {
    }

    public void animateY(int durationMillis) {
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
