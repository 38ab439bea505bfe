/*
 * Static helpers that give pie, bar and line charts from the charting library a shared look, build
 * a custom pie legend with two items per row from plain Android views, and append a total row to
 * tabular report data. The three init methods share the static typeface mTf, which whichever of
 * them runs first loads from the activity's assets. The bar and line methods also share the static
 * yFormat for left-axis labels. Those two resize the chart from the screen height, so the chart
 * must already have layout params. calcTotal stands apart and changes the row maps it is given.
 */
package com.lorrabex.canteen.report.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrabex.canteen.R;
import com.lorrabex.canteen.util.Util;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartUtil {
    /**
     * Shared by every chart; it stays null until an init method first loads it, so assigning it
     * beforehand skips the asset load.
     */
    public static Typeface mTf;
    /**
     * Left-axis label formatter for bar and line charts: at most two decimals and no unit, so 3.0
     * shows as 3 and 1234.567 as 1234.57. It is public and mutable, so reassigning it, or nulling
     * it to keep the library default, affects only charts initialised afterwards.
     */
    public static ValueFormatter yFormat = new YValueFormatter("0.##", "");


    /**
     * Sets up a donut chart whose slice names are hidden, so labels appear only in the library
     * legend or in one built by setPieChartLegendView; listener receives slice selection events.
     */
    public static void initPieChartView(Activity aty, PieChart mChart, OnChartValueSelectedListener listener) {
        if (mTf == null) {
            mTf = Typeface.createFromAsset(aty.getAssets(), "OpenSans-Regular.ttf");
        }
        // The library shows each slice as its share of the sum of all slices rather than its raw
        // value.
        mChart.setUsePercentValues(true);
        mChart.setHoleColorTransparent(true);
        mChart.setHoleRadius(60f);

        mChart.setNoDataText("无数据显示");
        mChart.setDescription("");
        mChart.setDrawCenterText(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setDrawSliceText(false);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(listener);

        Legend l = mChart.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setTypeface(mTf);

        mChart.setCenterTextWordWrapEnabled(true);
        mChart.setCenterTextSize(16f);

        mChart.animateXY(1500, 1500);
    }


    /**
     * Sets up a bar chart with a bottom x-axis, a single left y-axis formatted by yFormat, and a
     * wrapping square-form legend below the chart.
     */
    public static void initBarChartView(Activity aty, BarChart mChart, OnChartValueSelectedListener listener) {
        if (mTf == null) {
            mTf = Typeface.createFromAsset(aty.getAssets(), "OpenSans-Regular.ttf");
        }
        // The existing params object is edited in place, so the chart needs layout params from XML
        // inflation or from being added to a parent before this runs.
        ViewGroup.LayoutParams parms = mChart.getLayoutParams();
        // Integer division runs first: a 1920 px screen gives 1920 / 5 = 384, then times 3 = 1152
        // px, three fifths of the height.
        parms.height = Util.getScreenHeight(aty) / 5 * 3;
        mChart.setOnChartValueSelectedListener(listener);

        mChart.setNoDataText("数据加载中...");

        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setGridColor(aty.getResources().getColor(R.color.color_divider));
        xAxis.setAxisLineColor(aty.getResources().getColor(R.color.blackTextColor));
        xAxis.setAxisLineWidth(1);
        xAxis.setSpaceBetweenLabels(1);


        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        // Asks for about 8 labels without forcing the exact count, so the library may choose
        // rounder steps.
        leftAxis.setLabelCount(8, false);
        if (yFormat != null) {
            leftAxis.setValueFormatter(yFormat);
        }
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(aty.getResources().getColor(R.color.blackTextColor));
        leftAxis.setAxisLineWidth(1);
        leftAxis.setGridColor(aty.getResources().getColor(R.color.color_divider));


        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis draws a scale, which is why only it gets yFormat.
        rightAxis.setEnabled(false);


        Legend l = mChart.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        mChart.animateY(1500);

    }

    /**
     * Sets up a line chart that can be dragged, highlighted while dragging and pinch-zoomed on
     * both axes, on a white background, with the same bottom x-axis and left-only y-axis as the
     * bar chart.
     */
    public static void initLineChartView(Activity aty, LineChart mChart, OnChartValueSelectedListener listener) {
        if (mTf == null) {
            mTf = Typeface.createFromAsset(aty.getAssets(), "OpenSans-Regular.ttf");
        }
        ViewGroup.LayoutParams parms = mChart.getLayoutParams();
        // Half the screen height by integer steps: 1920 / 4 = 480, then times 2 = 960 px.
        parms.height = Util.getScreenHeight(aty) / 4 * 2;
        mChart.setOnChartValueSelectedListener(listener);

        mChart.setDescription("");

        // enable / disable highlight indicators (the lines that indicate the
        // highlighted Entry)
        mChart.setHighlightEnabled(true);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // set dragging friction coefficient (longer dragging)
        mChart.setDragDecelerationFrictionCoef(0.9f);

        // enable dragging
        mChart.setDragEnabled(true);

        // enable scaling and dragging
        mChart.setScaleEnabled(true);

        mChart.setDrawGridBackground(false);

        mChart.setHighlightPerDragEnabled(true);

        // force pinch zoom along both axis
        mChart.setPinchZoom(true);

        mChart.setBackgroundColor(Color.WHITE);
        mChart.animateX(2500);

        Legend l = mChart.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);


        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(mTf);
        xAxis.setTextSize(12f);
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);

        // 第一个点和最后一个点除去一定的画布像素
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setAxisLineColor(aty.getResources().getColor(R.color.blackTextColor));
        xAxis.setAxisLineWidth(1);
        xAxis.setGridColor(aty.getResources().getColor(R.color.color_divider));

        YAxis leftAxis = mChart.getAxisLeft();
        if (yFormat != null) {
            leftAxis.setValueFormatter(yFormat);
        }
        // With no padding below the lowest value and a forced zero start, the axis begins exactly
        // at 0 even when every value is far above it.
        leftAxis.setSpaceBottom(0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setAxisLineColor(aty.getResources().getColor(R.color.blackTextColor));
        leftAxis.setAxisLineWidth(1);
        leftAxis.setGridColor(aty.getResources().getColor(R.color.color_divider));

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

    }

    /**
     * @param layoutView 父容器
     */
    public static void setPieChartLegendView(Context mContext, LinearLayout layoutView, PieData data) {
        // A null container is skipped silently; otherwise the container is cleared first, so
        // repeated calls replace the legend rows rather than adding to them.
        if (layoutView == null) {
            return;
        }
        if (layoutView.getChildCount() > 0) {
            layoutView.removeAllViews();
        }
        // colors[i] is read for every label index, so there must be at least as many colours as
        // labels.
        int[] colors = data.getColors();
        List<String> xVals = data.getXVals();
        // Each pass uses up two labels: the body handles i, moves i to the next label, and the
        // loop's own increment skips past it. With 5 labels the rows hold (0,1), (2,3) and (4).
        for (int i = 0; i < xVals.size(); i++) {
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);

            LinearLayout layout1 = createPieLegendView(mContext, colors[i], xVals.get(i));
            layout.addView(layout1);

            i++;
            if (i < xVals.size()) {
                LinearLayout layout2 = createPieLegendView(mContext, colors[i], xVals.get(i));
                layout.addView(layout2);
            }

            layoutView.addView(layout);
        }
    }

    public static LinearLayout createPieLegendView(Context mContext, int color, String lables) {
        LinearLayout layout = new LinearLayout(mContext);
        // Zero width with weight 1 gives each legend cell an equal share of its row, so a lone
        // item in the last row still takes only half the width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imgv = new ImageView(mContext);
        // Fixed 9dp square swatch, converted to pixels for the current screen density.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                Util.dip2px(mContext, 9), Util.dip2px(mContext, 9));
        imgv.setLayoutParams(params1);
        imgv.setPadding(Util.dip2px(mContext, 2), Util.dip2px(mContext, 2), Util.dip2px(mContext, 2), Util.dip2px(mContext, 2));
        layout.addView(imgv);

        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setPadding(Util.dip2px(mContext, 4), Util.dip2px(mContext, 2), Util.dip2px(mContext, 2), Util.dip2px(mContext, 2));
        tv.setLayoutParams(params2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setTextColor(mContext.getResources().getColor(R.color.blackTextColor));

        // The swatch is only its background colour; no image is set.
        imgv.setBackgroundColor(color);
        tv.setText(lables);
        layout.addView(tv);
        return layout;
    }

    /**
     * 计算统计数据
     */
    public static List calcTotal(List<Map<String, Object>> data, String[] keys) {
        // An empty list is returned as it is, with no total row added.
        if (data.size() == 0) {
            return data;
        }
        // A point as the decimal separator whatever the locale, since the totals are parsed again.
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        List list = new ArrayList();
        // 计算统计数据
        Map<String, String> total = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = data.get(i);
            boolean isZero = true;
            for (int j = 0; j < keys.length; j++) {
                String key = keys[j];
                // The first key is the label column: it gets the fixed total label, and its values
                // are neither summed nor checked for zero.
                if (j == 0) {
                    total.put(key, "合计");
                    continue;
                }
                double oldval = 0;
                try {
                    // A missing value counts as 0. If a value's text doesn't parse as a number,
                    // the row's pass ends there, so its later columns add nothing to the totals
                    // and the zero check keeps what it found so far.
                    oldval = map.get(key) == null ? 0 : Double.parseDouble(map.get(key).toString());
                } catch (Exception e) {
                    break;
                }
                // Rounding builds up row by row: 1.333 then 1.333 gives "1.33" after the first
                // row, then 1.33 + 1.333 = 2.663, stored as "2.66".
                double total_val = total.get(key) == null ? 0 : Double.parseDouble(total.get(key).toString());
                total_val = total_val + oldval;
                if (oldval > 0 || true) {
                    total.put(key, df.format(total_val));
                } else {
                    total.put(key, null);
                }
                // isZero stays true only while every summed column so far is exactly 0; the first
                // nonzero value sets it false for good.
                if (isZero) {
                    if (oldval == 0) {
                        isZero = true;
                    } else {
                        isZero = false;
                    }
                }
            }
            // Such rows are kept, but each cell that parses to 0 becomes a dash. The label column
            // is checked too, and null or non-numeric cells are left as they are because the
            // exception is swallowed.
            if (isZero) { // 每行的数据全为0，说明是多余的
                for (int j = 0; j < keys.length; j++) {
                    String key = keys[j];
                    try {
                        if (Double.parseDouble(map.get(key).toString()) == 0) {
                            map.put(key, "--");
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // The result holds the original row maps, possibly changed above, followed by the
        // String-valued total map, all in one raw List.
        list.addAll(data);
        list.add(total);
        return list;
    }
}
