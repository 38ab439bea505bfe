/*
 * Fetches a product purchase report for a date range and statistic type, then shows it as a pie
 * chart with a custom legend and as an eight-column table. The host sets the range and type
 * through the setters, then calls initData. That call does nothing until both times are set, so a
 * fragment created before setSearchTime shows nothing. The server's "list" array feeds two paths
 * from the same callback: setData builds at most ten pie slices from HJ_SUM_PRICE keyed by NAME,
 * and setTableList binds the ChartUtil.calcTotal result to the ListView.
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

/**
 * 描述：商品采购表
 */
public class ProductBuyFragment extends Fragment implements OnChartValueSelectedListener {

    ScrollView chart_scrollview;
    PieChart pieChart;
    LinearLayout chartlegend_layout;

    ListView listview;
    Handler mHandler = new Handler();
    String sTime;
    String eTime;
    String type;

    LinearLayout table_layout;

    Typeface mTf;

    /**
     * col_head, col_name and col_textview are parallel by index: column i has header col_head[i],
     * data key col_name[i] and row cell col_textview[i].
     */
    String[] col_head;
    String[] col_name;
    int[] col_textview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs before initData because the network callback writes into the views and
        // columns it sets up.
        View view = inflater.inflate(R.layout.fragment_report_pie, container, false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Shared by the legend labels in setData and as the value formatter of the pie data.
     */
    ValueFormatter valueformat = new YValueFormatter("0.00", "%");

    /**
     * Footer view beneath the table, shown or hidden together with table_layout when the reply
     * arrives.
     */
    View floot_view;

    private void initView(View view) {
        chart_scrollview = (ScrollView) view.findViewById(R.id.chart_scrollview);
        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        chartlegend_layout = (LinearLayout) view.findViewById(R.id.chartlegend_layout);
        ChartUtil.initPieChartView(getActivity(), pieChart, this);
        col_head = new String[]{"名称", "订货单", "退货单", "订货数量", "退货数量", "订货金额", "退货金额", "金额合计"};
        col_name = new String[]{"NAME", "DH_MOVE_NUM", "TH_MOVE_NUM", "DH_SUM_NUM", "TH_SUM_NUM", "DH_SUM_PRICE", "TH_SUM_PRICE", "HJ_SUM_PRICE"};
        col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3, R.id.td_text4, R.id.td_text5, R.id.td_text6, R.id.td_text7, R.id.td_text8};
        // Called after the column arrays are filled, because the header cells take their text from
        // col_head.
        initTableView(view);
    }

    public void setSearchTime(String stime, String etime) {
        this.sTime = stime;
        this.eTime = etime;
    }

    public void setSearchType(String type) {
        this.type = type;
    }

    public String getSearchStartTime() {
        return this.sTime;
    }

    public String getSearchEndTime() {
        return this.eTime;
    }

    /**
     * Values set here are only stored; a later call to initData is needed to reload with them.
     */
    public void initData() {
        if (this.sTime != null && this.eTime != null) {
            // Loaded before the request so the callback can hand it to setData as the slice value
            // typeface.
            mTf = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");
            Map<String, String> map = new HashMap<>();
            map.put("currentPage", "1");
            // The request always asks for the first page of up to 31 records; later pages are
            // never requested.
            map.put("numPerPage", "31");
            map.put("type", "app");
            map.put("canteenid", MyApplication.getInstance().getCanteenId());
            map.put("starttime", sTime);
            map.put("endtime", eTime);
            map.put("tj_type", type);

            NetWorkApi.getProductBuyApi(map, new NetWorkApi.CallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    // The screen was left before the reply came: there is nothing to show it in.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(s);
                        // Starts with an empty array so a missing or null "list" goes through the
                        // same path as a reply with no rows.
                        JSONArray array = new JSONArray();

                        if (!json.isNull("list")) {
                            array = json.getJSONArray("list");
                        }
                        List<Map<String, Object>> list = JsonUtil.jsonArrayToList(array);

                        // An empty reply hides the table and footer and gives the chart its
                        // no-data text, but setData and setTableList still run on the empty list.
                        if (list != null && list.size() > 0) {
                            table_layout.setVisibility(View.VISIBLE);
                            floot_view.setVisibility(View.VISIBLE);
                        } else {
                            table_layout.setVisibility(View.GONE);
                            floot_view.setVisibility(View.GONE);
                            pieChart.setNoDataText("无数据显示");
                        }
                        setData(list, "NAME", "HJ_SUM_PRICE", "金额", pieChart);
                        // The table shows the calcTotal result over all col_name keys, while the
                        // pie uses the raw list.
                        setTableList(ChartUtil.calcTotal(list, col_name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String s) {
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
        // The header row uses cells five to eight and their companion _view elements, so they are
        // switched on here; cells nine and ten are found but left unchanged.
        td_text5.setVisibility(View.VISIBLE);
        td_text5_view.setVisibility(View.VISIBLE);
        td_text6.setVisibility(View.VISIBLE);
        td_text6_view.setVisibility(View.VISIBLE);
        td_text7.setVisibility(View.VISIBLE);
        td_text7_view.setVisibility(View.VISIBLE);
        td_text8.setVisibility(View.VISIBLE);
        td_text8_view.setVisibility(View.VISIBLE);

        td_text1.setText(col_head[0]);
        td_text2.setText(col_head[1]);
        td_text3.setText(col_head[2]);
        td_text4.setText(col_head[3]);
        td_text5.setText(col_head[4]);
        td_text6.setText(col_head[5]);
        td_text7.setText(col_head[6]);
        td_text8.setText(col_head[7]);

        listview = (ListView) view.findViewById(R.id.listview);

    }

    /**
     * A null list leaves the previous adapter and rows in place.
     */
    private void setTableList(List<Map<String, Object>> list) {
        if (list != null) {
            listview.setAdapter(new SimpleAdapter(getActivity(), list,
                    R.layout.table_item, col_name, col_textview) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows can be reused views, so visibility and background are set again on
                    // every bind, not only once.
                    View v = super.getView(position, convertView, parent);

                    v.findViewById(R.id.td_text5).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text5_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text7).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text7_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text8).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text8_view).setVisibility(View.VISIBLE);
                    // Rows alternate backgrounds: even positions get chat_background, odd ones
                    // white.
                    if (position % 2 == 0) {
                        v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
                    } else {
                        v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
                    }
                    return v;
                }
            });
            // Posted to the main handler so it runs after the new adapter has been applied.
            // Turning off list focus lets the outer scroll view go back to the top, so the chart
            // is visible first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listview.setFocusable(false);
                    chart_scrollview.smoothScrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Builds one Entry per slice and a label list of the same length, where index i in xVals names
     * Entry i.
     */
    private void setData(List<Map<String, Object>> list, String x_name, String y_code_name, String y_name, PieChart mChart) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVal = new ArrayList<Entry>();

        // Sum of every item's y_code_name value. Items whose value fails to parse add nothing, and
        // a missing value counts as 0.
        float valueTotle = 0;
        float bl;
        // At most ten slices: the first nine items get their own slice and the tenth slice holds
        // everything from item nine on.
        final int pieCount = 10;
        String pieOtherName = "其他";
        // A null list throws at list.size(). This outer catch absorbs it, so the chart is built
        // from whatever entries were already added.
        try {

            for (int i = 0; i < list.size(); i++) {
                try {
                    float val = Float.parseFloat((list.get(i).get(y_code_name) == null ? "0" : list.get(i).get(y_code_name).toString()));
                    valueTotle += val;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Running sum of the rounded shares already put into labels, so the last label can
            // take the rest.
            float valueBl = 0;
            // Example with 13 items: slices 0 to 8 are items 0 to 8, and slice 9 is the sum of
            // items 9 to 12. With 4 items there are just 4 slices and no grouped slice.
            for (int i = 0; i < pieCount && i < list.size(); i++) {
                float val = 0;
                if (i < pieCount - 1) {
                    try {
                        val = Float.parseFloat((list.get(i).get(y_code_name) == null ? "0" : list.get(i).get(y_code_name).toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // the last slice sums up every remaining item
                    for (int j = pieCount - 1; j < list.size(); j++) {
                        try {
                            val += Float.parseFloat((list.get(j).get(y_code_name) == null ? "0" : list.get(j).get(y_code_name).toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The label share is a percentage of the total, rounded to two decimals half-up.
                // For val 25 and total 200 it is 12.50; a total of 0 gives 0.
                bl = valueTotle == 0 ? 0 : ((val / valueTotle) * 100);
                BigDecimal   b=new BigDecimal(bl);
                bl   =   b.setScale(2, RoundingMode.HALF_UP).floatValue();
                yVal.add(new Entry(val, i));
                // Both branches that give an item its own label do the same thing, so every index
                // below pieCount - 1 is labelled with its item's name and share.
                if (i < list.size() - 1 && i < pieCount - 1) {
                    xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString()) + "  " + valueformat.getFormattedValue(bl));
                    valueBl += bl;
                } else {
                    if (i < pieCount - 1) {
                        xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString()) + "  " + valueformat.getFormattedValue(bl));
                        valueBl += bl;
                    } else {
                        // This label gets 100 minus the sum of the earlier rounded shares, so the
                        // legend percentages add up to exactly 100 (0 when the total is 0).
                        xVals.add(pieOtherName + "  " + valueformat.getFormattedValue(valueTotle == 0 ? 0 : 100 - valueBl));
                    }
                }
            }
        } catch (Exception e) {
        }

        // The set is given an empty label because the chart's own legend is turned off below.
        PieDataSet dataSet = new PieDataSet(yVal, "");
        dataSet.setSliceSpace(3f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The slice colours repeat in order from Colors.PIE_COLORS.
        for (int c : Colors.PIE_COLORS) {
            colors.add(c);
        }
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(getResources().getColor(R.color.blackTextColor));
        data.setValueTypeface(mTf);
        data.setValueFormatter(valueformat);
        // Slices are drawn without value text; the shares appear only in the legend that ChartUtil
        // builds in chartlegend_layout.
        data.setDrawValues(false);
        mChart.setData(data);
        mChart.getLegend().setEnabled(false);
        ChartUtil.setPieChartLegendView(getActivity(), chartlegend_layout, data);
        // Clears any highlighted slice left over from the previous data.
        mChart.highlightValues(null);
        // The height is two fifths of the screen plus the legend's needed height, and the integer
        // division comes first. For a screen height of 1920 this is 1920 / 5 = 384, times 2 = 768,
        // before the legend part is added.
        mChart.setMinimumHeight((Util.getScreenHeight(getActivity()) / 5 * 2) + (int) (mChart.getLegend().mNeededHeight));
        mChart.invalidate();
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
