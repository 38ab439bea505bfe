/*
 * Shows supplier statistics for one date range as a pie chart with a separate legend layout, above
 * a six-column table. The range comes from setSearchTime. initData is called when the view is
 * created and again by EntStatActivity after a range change, and it sends a request through
 * NetWorkApi with the canteen id from MyApplication. On success, the JSON list feeds setData,
 * which draws at most ten slices from each row's NAME and HJ_SUM_PRICE, and setTableList, which
 * binds rows to the table. The getters let the activity copy this page's range into its date
 * fields.
 */
package com.lorrabex.canteen.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrabex.canteen.MyApplication;
import com.lorrabex.canteen.R;
import com.lorrabex.canteen.api.NetWorkApi;
import com.lorrabex.canteen.report.base.ChartUtil;
import com.lorrabex.canteen.report.base.Colors;
import com.lorrabex.canteen.report.base.YValueFormatter;
import com.lorrabex.canteen.util.JsonUtil;
import com.lorrabex.canteen.util.Util;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntStatFragment extends Fragment implements
        OnChartValueSelectedListener {

    PieChart pieChart;
    LinearLayout chartlegend_layout;
    LinearLayout table_layout;
    String[] col_head;
    String[] col_name;
    int[] col_textview;
    ListView listview;
    Typeface mTf;
    String sTime;
    String eTime;
    /**
     * Created together with the fragment on the main thread; setTableList posts its scroll reset
     * through it.
     */
    Handler mHandler = new Handler();
    ScrollView chart_scrollview;
    /**
     * Formats the percentage in each slice label, and is also set as the chart's value formatter.
     */
    ValueFormatter valueformat = new YValueFormatter("0.00", "%");
    View floot_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_pie, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        chart_scrollview = (ScrollView) view
                .findViewById(R.id.chart_scrollview);

        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        chartlegend_layout = (LinearLayout) view
                .findViewById(R.id.chartlegend_layout);
        ChartUtil.initPieChartView(getActivity(), pieChart, this);
        // col_head, col_name and col_textview run in parallel: position i gives one column's
        // header label, its JSON key and its cell view id.
        col_head = new String[]{"名称", "订货单", "退货单", "订货金额", "退货金额",
                "金额合计"};
        col_name = new String[]{"NAME", "DH_MOVE_NUM", "TH_MOVE_NUM",
                "DH_SUM_PRICE", "TH_SUM_PRICE", "HJ_SUM_PRICE"};
        col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3,
                R.id.td_text4, R.id.td_text5, R.id.td_text6};
        // initTableView reads col_head, so it has to run after the arrays are filled.
        initTableView(view);
    }

    public void setSearchTime(String stime, String etime) {
        sTime = stime;
        eTime = etime;
    }

    public String getSearchStartTime() {
        return sTime;
    }

    public String getSearchEndTime() {
        return eTime;
    }

    public void initData() {
        // Does nothing until setSearchTime has supplied both dates, so the call from onCreateView
        // is skipped for a page that has no range yet.
        if (sTime != null && eTime != null) {
            mTf = Typeface.createFromAsset(getContext().getAssets(),
                    "OpenSans-Regular.ttf");
            // Request parameters are page 1 with numPerPage 31, the app type, the canteen id
            // stored by EntStatActivity, and the range.
            Map<String,String> map = new HashMap<>();
            map.put("currentPage", "1");
            map.put("numPerPage", "31");
            map.put("type", "app");
            map.put("canteenid", MyApplication.getInstance().getCanteenId());
            map.put("starttime", sTime);
            map.put("endtime", eTime);
            NetWorkApi.getEntStatApi(map, new NetWorkApi.CallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    // The screen was left before the reply came: there is nothing to show it in.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray array;
                        // A missing or null list is parsed as an empty array rather than raising
                        // an error.
                        if (json.isNull("list"))
                            array = new JSONArray();
                        else
                            array = json.getJSONArray("list");
                        List<Map<String, Object>> list = JsonUtil.jsonArrayToList(array);
                        // When there are rows, the table and floot_view are shown; when there are
                        // none, both are hidden and the chart gets its no-data text.
                        if (list != null && list.size() > 0) {

                            table_layout.setVisibility(View.VISIBLE);
                            floot_view.setVisibility(View.VISIBLE);
                        } else {

                            table_layout.setVisibility(View.GONE);
                            floot_view.setVisibility(View.GONE);
                            pieChart.setNoDataText("无数据显示");

                        }
                        // Slices are named by the NAME column and sized by HJ_SUM_PRICE; the chart
                        // data is replaced even for an empty list, so the previous range's slices
                        // do not stay.
                        setData(list, col_name[0], col_name[5], "金额", pieChart);
                        // The table binds whatever ChartUtil.calcTotal returns for these rows and
                        // column keys; a null result leaves the old adapter in place.
                        setTableList(ChartUtil.calcTotal(list, col_name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    private void initTableView(View view) {
        table_layout = (LinearLayout) view.findViewById(R.id.table_layout);
        TextView td_text1 = (TextView) view.findViewById(R.id.td_text1);
        TextView td_text2 = (TextView) view.findViewById(R.id.td_text2);
        TextView td_text3 = (TextView) view.findViewById(R.id.td_text3);
        TextView td_text4 = (TextView) view.findViewById(R.id.td_text4);
        TextView td_text5 = (TextView) view.findViewById(R.id.td_text5);
        TextView td_text6 = (TextView) view.findViewById(R.id.td_text6);
        TextView td_text7 = (TextView) view.findViewById(R.id.td_text7);
        TextView td_text8 = (TextView) view.findViewById(R.id.td_text8);
        TextView td_text9 = (TextView) view.findViewById(R.id.td_text9);
        TextView td_text10 = (TextView) view.findViewById(R.id.td_text10);
        View td_text5_view = view.findViewById(R.id.td_text5_view);
        View td_text6_view = view.findViewById(R.id.td_text6_view);
        View td_text7_view = view.findViewById(R.id.td_text7_view);
        View td_text8_view = view.findViewById(R.id.td_text8_view);
        View td_text9_view = view.findViewById(R.id.td_text9_view);
        View td_text10_view = view.findViewById(R.id.td_text10_view);
        floot_view = view.findViewById(R.id.floot_view);
        // Columns 5 and 6 are made visible in the header to match the six data columns; td_text7
        // to td_text10 are looked up but left as the layout has them.
        td_text5.setVisibility(View.VISIBLE);
        td_text5_view.setVisibility(View.VISIBLE);
        td_text6.setVisibility(View.VISIBLE);
        td_text6_view.setVisibility(View.VISIBLE);
        td_text1.setText(col_head[0]);
        td_text2.setText(col_head[1]);
        td_text3.setText(col_head[2]);
        td_text4.setText(col_head[3]);
        td_text5.setText(col_head[4]);
        td_text6.setText(col_head[5]);
        listview = (ListView) view.findViewById(R.id.listview);
    }

    private void setTableList(List<Map<String, Object>> list) {
        if (list != null) {
            listview.setAdapter(new SimpleAdapter(getActivity(), list,
                    R.layout.table_item, col_name, col_textview) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Each row forces columns 5 and 6 visible, as the header does. Both background
                    // branches are set every time, even rows chat_background and odd rows white,
                    // so a row reused through convertView does not keep its old colour.
                    v.findViewById(R.id.td_text5).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text5_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6_view).setVisibility(View.VISIBLE);
                    if (position % 2 == 0)
                        v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
                    else
                        v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
                    return v;
                }
            });
            // Posted to the main-thread queue, so it runs after this call returns; the list stops
            // taking focus and the scroll view goes back to the top.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listview.setFocusable(false);
                    chart_scrollview.smoothScrollTo(0, 0);
                }
            });
        }
    }

    private void setData(List<Map<String, Object>> list, String x_name,
                         String y_code_name, String y_name, PieChart mChart) {
        int pieCount = 10; // 饼图最多显示的块数
        String pieOtherName = "其他"; // 超过9项显示的图列名称
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVal = new ArrayList<Entry>();
        float valueTotle = 0;
        try {
            // 先计算出列表的值（绝对值）的总和
            float val;
            // Totals the absolute values, so a negative amount still adds to the base; a row whose
            // value fails to parse is left out of the total.
            for (int i = 0; i < list.size(); i++) {
                try {
                    val = Float.parseFloat(list.get(i).get(y_code_name) == null ? "0" : list.get(i).get(y_code_name).toString());
                    valueTotle += Math.abs(val);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 计算显示前9条,并且其他项占的比例
            float bl = 0;
            float valueBl = 0;
            // At most pieCount slices: entries before index 9 each get their own slice, and the
            // tenth slice sums the entries from index pieCount - 1 to the end.
            for (int i = 0; i < pieCount && i < list.size(); i++) {
                val = 0;
                // Rows at indexes 0 to 8 become their own slices, and a value that fails to parse
                // gives 0.
                if (i < 9) {
                    try {
                        val = Float.parseFloat(list.get(i).get(y_code_name) == null ? "0" : list.get(i).get(y_code_name).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Index 9 holds the sum of rows 9 to the end; with 12 rows, the last slice
                    // adds rows 9, 10 and 11.
                    for (int j = pieCount - 1; j < list.size(); j++) {
                        try {
                            val += Float.parseFloat(list.get(j).get(y_code_name) == null ? "0" : list.get(j).get(y_code_name).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Rounded half-up to two places, e.g. 1 of 3 gives 33.33. A total of 0 gives 0.
                bl = new BigDecimal(valueTotle == 0 ? 0 : val / valueTotle * 100f).setScale(2, RoundingMode.HALF_UP).floatValue();

                // The entry's x-index i ties the value to label i in xVals.
                yVal.add(new Entry(val, i));
                // For indexes below 9, both branches label the slice with the row's own name; only
                // index 9 falls through to 其他. With 12 rows of 10 (a total of 120), the first nine
                // labels read 8.33 each, 74.97 together, and 其他 carries 30 with the label 100 -
                // 74.97 = 25.03.
                if (i < list.size() - 1 && i < pieCount - 1) {
                    xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString()) + "  " + valueformat.getFormattedValue(bl));
                    valueBl += bl;
                } else {
                    // The tenth slice gets the 其他 label, showing 100 minus the percentages before
                    // it, so the labels add up to 100 (0 when the total is 0).
                    if (i < 9) {
                        xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString()) + "  " + valueformat.getFormattedValue(bl));
                        valueBl += bl;
                    } else
                        xVals.add(pieOtherName + "  " + valueformat.getFormattedValue(valueTotle == 0 ? 0 : 100 - valueBl));
                }
            }
        } catch (Exception e) {
        }
        PieDataSet dataSet = new PieDataSet(yVal, "");
        dataSet.setSliceSpace(3f);
        // Slice colours are taken in order from Colors.PIE_COLORS.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (int c : Colors.PIE_COLORS)
            colors.add(c);
        dataSet.setColors(colors);
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(getResources().getColor(R.color.blackTextColor));
        data.setValueTypeface(mTf);
        data.setValueFormatter(valueformat);
        // Values are not drawn on the slices; the labels carry the percentages, and
        // ChartUtil.setPieChartLegendView builds the legend in chartlegend_layout from this data
        // while the chart's own legend is off.
        data.setDrawValues(false);

        mChart.setData(data);

        mChart.getLegend().setEnabled(false);

        ChartUtil.setPieChartLegendView(getActivity(),
                chartlegend_layout, data);
        // Clears any highlight left over from the previous data.
        mChart.highlightValues(null);
        // The height is two fifths of the screen plus the legend's needed height, with the integer
        // division done first; a 1920-pixel screen gives 1920 / 5 * 2 = 768.
        mChart.setMinimumHeight(Util.getScreenHeight(getActivity()) / 5 * 2
                + (int) mChart.getLegend().mNeededHeight);// 动态设置图表的高度
        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
