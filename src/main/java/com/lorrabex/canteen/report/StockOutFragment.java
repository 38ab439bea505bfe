/*
 * Shows a stock-out report as a line chart above a table, for a time range set from outside and a
 * radio choice between two queries. onCreateView finds the views and then calls initData, which
 * does nothing until both times are set. After that, the checked radio button picks the column
 * arrays and sends one of two network requests. Each reply is parsed into row maps, drawn as four
 * series by setData when the chart is to be refreshed, and bound to the ListView by setTableList.
 * The column arrays are shared state: every switch replaces them, and a reply whose request saw
 * other arrays skips the table.
 */
package com.lorrabex.canteen.report;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出库管理
 */
public class StockOutFragment extends Fragment implements
        OnChartValueSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Root view inflated in onCreateView; the request callbacks pass it to initTableView to
     * rebuild the header.
     */
    View view;
    LineChart lineChart;
    LinearLayout table_layout;
    ListView listview;
    ScrollView chart_scrollview;

    /**
     * Cell ids for the current columns, parallel to col_head and col_name: index i shows header
     * col_head[i] and row field col_name[i]. initRadioChangeData replaces the whole array.
     */
    int[] col_textview;

    /**
     * Border view ids, indexed in step with col_textview. Its length of ten is the most columns
     * the table can show, and columns from col_textview.length up to ten are hidden.
     */
    int[] col_textview_border = {R.id.td_text1_view, R.id.td_text2_view, R.id.td_text3_view,
            R.id.td_text4_view, R.id.td_text5_view, R.id.td_text6_view, R.id.td_text7_view,
            R.id.td_text8_view, R.id.td_text9_view, R.id.td_text10_view};

    /**
     * Header texts and row-map keys for the current columns. The identity of col_name, not its
     * content, tells a reply whether it is still current.
     */
    String[] col_head;
    String[] col_name;

    /**
     * setTableList posts the scroll-to-top through this handler, so the scroll runs after the
     * current callback has finished.
     */
    Handler mHandler = new Handler();

    LinearLayout tableTopLayout;

    /**
     * Shown and hidden together with table_layout by the reply handlers.
     */
    View floot_view;

    /**
     * Start and end of the search range, sent as starttime and endtime; while either is null,
     * initData sends nothing.
     */
    String sTime;
    String eTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_line, container, false);
        // initView must run before initData, because initData reads tableTopLayout, which is found
        // there.
        initView(view);
        initData();
        return view;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        chart_scrollview = (ScrollView) view.findViewById(R.id.chart_scrollview);

        lineChart = (LineChart) view.findViewById(R.id.line_chart);
        // The fragment is passed to ChartUtil as the chart's value-selected listener.
        ChartUtil.initLineChartView(getActivity(), lineChart, this);

        // These starting columns use the same keys as the radio_indent choice, so the header can
        // be built before any request.
        col_head = new String[]{"时间", "领用出库单", "销毁出库单", "盘点出库单", "退货单"};
        col_name = new String[]{"TIME", "LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"};

        col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3, R.id.td_text4, R.id.td_text5};

        tableTopLayout = (LinearLayout) view.findViewById(R.id.tableTopLayout);

        // Builds the header from these starting arrays. A first load with a range keeps this
        // header, since only a radio switch rebuilds it.
        initTableView(view);
    }

    /**
     * Only stores the range; the caller must call initData afterwards to load with it.
     */
    public void setSearchTime(String stime, String etime) {
        this.sTime = stime;
        this.eTime = etime;
    }

    public String getSearchStartTime() {
        return sTime;
    }

    public String getSearchEndTime() {
        return eTime;
    }

    /**
     * 初始化数据
     */
    public void initData() {

        // Until setSearchTime has supplied both ends, the table controls stay as laid out and no
        // request goes out. onCreateView reaches this case when no range was set before the view
        // was made.
        if (sTime == null || eTime == null) {
            return;
        }

        tableTopLayout.setVisibility(View.VISIBLE);

        RadioGroup radioGroup = (RadioGroup) tableTopLayout.findViewById(R.id.radioGroup);
        // Setting the listener replaces any earlier one, so repeated initData calls do not stack
        // listeners.
        radioGroup.setOnCheckedChangeListener(this);

        // With no button checked the id is -1, which initRadioChangeData ignores.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // Passing true asks the reply to redraw the chart and scroll back to the top, unlike a
        // radio switch.
        initRadioChangeData(checkedId, true);

    }

    /**
     * 获取订单信息
     *
     * @param isRefreshChart 刷新图表
     */
    private void requestIndentData(final boolean isRefreshChart) {

        // Both request methods send these same parameters. They differ in the API called, the
        // series labels and what the table is given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", "1");// 当前页
        map.put("numPerPage", "31");// 一页的条数
        map.put("type", "app");
        String canteenid = MyApplication.getInstance().getCanteenId();
        map.put("canteenid", canteenid);
        map.put("starttime", sTime);
        map.put("endtime", eTime);
        // Captures the column array this request was made for. The callback compares it by
        // reference with col_name, and initRadioChangeData builds a new array for each known id.
        // So any later switch or initData call makes this reply stale, even for the same choice.
        final String[] names = col_name;
        NetWorkApi.getStockOutApi(map, new NetWorkApi.CallBack<String>() {

            @Override
            public void onSuccess(String t) {
                // The screen was left before the reply came: there is nothing to show it in.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jso = new JSONObject(t);
                    JSONArray objs;
                    // isNull is true for a missing key as well as for a JSON null, so both give an
                    // empty list.
                    if (jso.isNull("list")) {
                        objs = new JSONArray();
                    } else {
                        objs = jso.getJSONArray("list");
                    }

                    List<Map<String, Object>> list = JsonUtil.jsonArrayToList(objs);

                    // 单据/商品 or the range changed since this request: the newer one fills the
                    // table.
                    if (names != col_name) {
                        // A stale reply still redraws the chart when asked to, so the chart shows
                        // this reply's rows while the table waits for the newer one.
                        if (isRefreshChart) {
                            setData(list, "TIME",
                                    new String[]{"LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"},
                                    new String[]{"领用出库单", "销毁出库单", "盘点出库单", "退货单"}, lineChart);
                        }
                        return;
                    }

                    // An empty or null list hides the table and its footer. The chart still goes
                    // through setData below, which then has no points.
                    if (list != null && list.size() > 0) {
                        table_layout.setVisibility(View.VISIBLE);
                        floot_view.setVisibility(View.VISIBLE);
                    } else {
                        table_layout.setVisibility(View.GONE);
                        floot_view.setVisibility(View.GONE);
                        if (isRefreshChart) {
                            lineChart.setNoDataText("无数据显示");
                        }
                    }

                    if (isRefreshChart) {
                        setData(list, "TIME",
                                new String[]{"LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"},
                                new String[]{"领用出库单", "销毁出库单", "盘点出库单", "退货单"}, lineChart);
                    } else {
                        // A radio switch rebuilds the header for the swapped columns instead of
                        // touching the chart.
                        initTableView(view);
                    }
                    // The table shows what ChartUtil.calcTotal returns for these rows and columns,
                    // while the chart used the rows as received. isRefreshChart also decides
                    // whether the screen scrolls to the top.
                    setTableList(ChartUtil.calcTotal(list, col_name), isRefreshChart);

                } catch (JSONException e) {
                    // A reply that is not a JSON object, or whose list is not an array, leaves the
                    // chart and table as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String t) {

            }
        });
    }

    /**
     * 获取商品信息
     *
     * @param isRefreshChart 刷新图表
     */
    private void requestProductData(final boolean isRefreshChart) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("currentPage", "1");// 当前页
        map.put("numPerPage", "31");// 一页的条数
        map.put("type", "app");
        String canteenid = MyApplication.getInstance().getCanteenId();
        map.put("canteenid", canteenid);
        map.put("starttime", sTime);
        map.put("endtime", eTime);
        final String[] names = col_name;
        // Same flow as requestIndentData except for the API, the series labels and the table,
        // which gets the rows unchanged.
        NetWorkApi.getStockOutInfoApi(map, new NetWorkApi.CallBack<String>() {

            @Override
            public void onSuccess(String t) {
                // The screen was left before the reply came: there is nothing to show it in.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jso = new JSONObject(t);
                    JSONArray objs;
                    if (jso.isNull("list")) {
                        objs = new JSONArray();
                    } else {
                        objs = jso.getJSONArray("list");
                    }

                    List<Map<String, Object>> list = JsonUtil.jsonArrayToList(objs);

                    // 单据/商品 or the range changed since this request: the newer one fills the
                    // table.
                    if (names != col_name) {
                        if (isRefreshChart) {
                            setData(list, "TIME",
                                    new String[]{"LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"},
                                    new String[]{"领用出库", "销毁出库", "盘点出库", "退货出库"}, lineChart);
                        }
                        return;
                    }

                    if (list != null && list.size() > 0) {
                        table_layout.setVisibility(View.VISIBLE);
                        floot_view.setVisibility(View.VISIBLE);
                    } else {
                        table_layout.setVisibility(View.GONE);
                        floot_view.setVisibility(View.GONE);
                        if (isRefreshChart) {
                            lineChart.setNoDataText("无数据显示");
                        }
                    }

                    if (isRefreshChart) {
                        setData(list, "TIME",
                                new String[]{"LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"},
                                new String[]{"领用出库", "销毁出库", "盘点出库", "退货出库"}, lineChart);
                    } else {
                        initTableView(view);
                    }
                    setTableList(list, isRefreshChart);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String t) {

            }
        });
    }

    /**
     * Finds the table views again and writes the current col_head into the header cells. It must
     * run after the column arrays are set, since it indexes col_head and col_textview_border by
     * col_textview's positions.
     */
    private void initTableView(View view) {

        table_layout = (LinearLayout) view.findViewById(R.id.table_layout);
        floot_view = view.findViewById(R.id.floot_view);

        // 设置头部
        for (int i = 0; i < col_textview.length; i++) {
            TextView td_text = (TextView) view.findViewById(col_textview[i]);
            // Columns from the fifth on are revealed with their border; the first four are left as
            // the layout has them.
            if (i > 3) {
                View td_text_view = view.findViewById(col_textview_border[i]);
                td_text.setVisibility(View.VISIBLE);
                td_text_view.setVisibility(View.VISIBLE);
            }
            td_text.setText(col_head[i]);
        }

        // 隐藏没用列
        for (int i = col_textview.length; i < col_textview_border.length; i++) {
            // Relies on table_layout holding two children per column, with the cell at 2i and its
            // border at 2i+1. With five columns this hides children 10 to 19; with six, 12 to 19.
            table_layout.getChildAt(i * 2).setVisibility(View.GONE);
            table_layout.getChildAt(i * 2 + 1)
                    .setVisibility(View.GONE);
        }

        listview = (ListView) view.findViewById(R.id.listview);
    }

    /**
     * isScrollTop is true only for a load started by initData, so a radio switch keeps the scroll
     * position.
     */
    private void setTableList(final List<Map<String, Object>> list, final boolean isScrollTop) {
        if (list == null) {
            return;
        }

        // SimpleAdapter copies each row's col_name[i] value into view col_textview[i] of a
        // table_item row.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list,
                R.layout.table_item, col_name, col_textview) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // 显示第五列及以后的列
                for (int i = 4; i < col_textview.length; i++) {
                    TextView td_text = (TextView) v.findViewById(col_textview[i]);

                    View td_text_view = v.findViewById(col_textview_border[i]);

                    td_text.setVisibility(View.VISIBLE);
                    td_text_view.setVisibility(View.VISIBLE);

                    // Only the product columns include MOVE_NUM, whose cell gets the row's
                    // DICTNAME appended, or nothing when it is null. super.getView has just set
                    // the number, so the suffix is added once per bind: for example, 5 with
                    // DICTNAME "X" shows as "5X".
                    if ("MOVE_NUM".equals(col_name[i])) {
                        String s = list.get(position).get("DICTNAME") == null ? "" : list
                                .get(position).get("DICTNAME").toString();
                        td_text.setText(td_text.getText() + s);
                    }
                }

                // 设置行背景颜色
                if (position % 2 == 0) {
                    v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
                } else {
                    v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
                }

                return v;
            }
        };
        listview.setAdapter(simpleAdapter);

        // 刷新表格，屏幕上移
        if (isScrollTop) {
            // Posted rather than run directly, so it happens after the current callback returns.
            // The list is made unfocusable first so it does not take focus while the scroll view
            // moves to the top.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listview.setFocusable(false);
                    chart_scrollview.smoothScrollTo(0, 0);// 滚动到顶部
                }
            });
        }
    }

    /**
     * 配置数据
     *
     * @param list        数据源
     * @param x_name      x值对应字段
     * @param y_code_name y值对应字段
     * @param y_name      y值显示字段
     * @param mChart      图表
     */
    private void setData(List<Map<String, Object>> list, String x_name,
                         String[] y_code_name, String[] y_name, LineChart mChart) {

        // xVals holds one label per row, and yVals holds one entry list per y_code_name key.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<ArrayList<Entry>> yVals = new ArrayList<>();

        // Anything thrown in here, such as from a null list, is swallowed. The series built so far
        // are kept, and the chart gets whatever was collected.
        try {
            // y轴最小值
            float minData = 0;
            // y轴最大值
            float maxData = 0;

            // 组装x,y值
            for (int i = 0; i < y_code_name.length; i++) {

                ArrayList<Entry> yVal = new ArrayList<>();

                // Rows are walked from last to first, so the chart's left end is the reply's last
                // row: rows r0, r1, r2 give labels r2, r1, r0 at x indexes 0, 1, 2.
                for (int j = list.size() - 1; j >= 0; j--) {
                    // Labels are taken during the first series only, giving one label per row.
                    if (i == 0) {
                        xVals.add(list.get(j).get(x_name) == null ? ""
                                : list.get(j).get(x_name).toString());
                    }

                    float val = 0;
                    try {
                        // A missing value counts as 0. A value that does not parse also stays 0
                        // after its stack trace is printed.
                        val = Float.parseFloat(list.get(j).get(y_code_name[i]) == null ? "0"
                                : list.get(j).get(y_code_name[i]).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (val < minData) {
                        minData = val;
                    }

                    if (val > maxData) {
                        maxData = val;
                    }

                    // The x index is the entry's position in this series. It lines up with xVals
                    // because every series walks the rows in the same order.
                    yVal.add(new Entry(val, yVal.size()));
                }

                yVals.add(yVal);
            }
        } catch (Exception e) {
        }

        // create a dataset and give it a type
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < yVals.size(); i++) {

            ArrayList<Entry> yVal = yVals.get(i);

            // y_name[i] labels series i, so y_name must be at least as long as y_code_name. Colors
            // are taken from Colors by the same index.
            LineDataSet set1 = new LineDataSet(yVal, y_name[i]);
            set1.setLineWidth(2.5f);
            set1.setCircleSize(4.5f);
            set1.setHighLightColor(Colors.HighLight_COLORS[i]);
            set1.setDrawValues(true);
            set1.setColor(Colors.LINE_COLORS[i]);
            set1.setCircleColor(Colors.LINE_COLORS[i]);

            dataSets.add(set1);
        }

        LineData data = new LineData(xVals, dataSets);
        // Turns off the values each set enabled, so no numbers are drawn over the points.
        data.setDrawValues(false);// 显示点上面的y轴值-关
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        data.setValueFormatter(new YValueFormatter("0.##", ""));

        mChart.getAxisLeft();
        mChart.getAxisRight();

        // setData followed by invalidate makes the chart redraw with the new data.
        mChart.setData(data);

        mChart.invalidate();

    }

    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passing false makes the reply rebuild the header and table but leave the chart and the
        // scroll position.
        initRadioChangeData(checkedId, false);
    }

    /**
     * isRefresh is forwarded to the chosen request as isRefreshChart.
     */
    private void initRadioChangeData(int checkedId, boolean isRefresh) {

        // The column arrays are swapped before the request so the callback builds the header from
        // them; a callback of an earlier request finds them swapped and leaves the table alone. An
        // unknown id changes no columns and sends no request.
        switch (checkedId) {
            case R.id.radio_indent:
                col_head = new String[]{"时间", "领用出库", "销毁出库", "盘点出库", "退货出库"};
                col_name = new String[]{"TIME", "LY_MOVE_NUM", "XH_MOVE_NUM", "PC_MOVE_NUM", "TH_MOVE_NUM"};
                col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3, R.id.td_text4, R.id.td_text5};
                requestIndentData(isRefresh);
                break;
            case R.id.radio_product:
                // The product view has six columns, so col_textview gains td_text6 and
                // initTableView reveals the sixth border.
                col_head = new String[]{"商品名称", "规格", "类型", "订单号", "下单日期", "数量"};
                col_name = new String[]{"GOODNAME", "SPEC", "MOVE_TYPENAME", "MOVECODE", "CTIME", "MOVE_NUM"};
                col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3, R.id.td_text4, R.id.td_text5, R.id.td_text6};
                requestProductData(isRefresh);
                break;
            default:
                break;
        }

    }
}
