/*
 * Stand-in for MPAndroidChart 2 (com.github.mikephil.charting), a chart renderer that no registry
 * serves: it draws nothing. It keeps the data that the app gives it; its other setters only take
 * their values.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {
    private final List<String> xVals;
    private final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /**
     * The colours of every data set, in order.
     */
    public int[] getColors() {
        List<Integer> all = new ArrayList<>();
        for (T set : dataSets) {
            all.addAll(set.getColors());
        }
        int[] colors = new int[all.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = all.get(i);
        }
        return colors;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTypeface(Typeface typeface) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }
}
