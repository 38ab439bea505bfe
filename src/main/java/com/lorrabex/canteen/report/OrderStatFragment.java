/*
 * Loads order statistics for one date range and grouping from the server. It shows them as a chart
 * with two lines, order and return amounts, above an eight-column table. The hosting activity sets
 * the range and grouping first. onCreateView then builds the views and makes the first request,
 * and the activity calls initData again when the range changes. Each reply becomes a list of maps
 * that feeds both the chart, which draws rows in reverse reply order, and the table. The column
 * headings, data keys and cell view ids are parallel arrays matched by index.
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
import com.github.mikephil.charting.components.YAxis;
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
 * 订单统计信息表
 */

public class OrderStatFragment extends Fragment implements OnChartValueSelectedListener {
    LineChart lineChart;
    ListView listview;
    LinearLayout table_layout;
    /**
     * Parallel arrays giving the heading, data key and row cell id for each of the eight columns.
     */
    String[] col_head,col_name;
    int[] col_textview;
    /**
     * Used to run focus and scroll adjustments after the current UI work has finished.
     */
    Handler mHandler = new Handler();
    ScrollView chart_scrollview;
    View floot_view;
    /**
     * Range and grouping sent with each request; the range also fills the activity's date fields
     * when this tab is selected.
     */
    String sTime,eTime,type;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_line,container,false);
        initView(view);
        // Fetches only if setSearchTime has already run; otherwise the page stays empty until
        // initData is called again.
        initData();
        return view;
    }
    private void initView(View view) {
        chart_scrollview = (ScrollView) view.findViewById(R.id.chart_scrollview);
        lineChart = (LineChart) view.findViewById(R.id.line_chart);
        // The chart setup receives this fragment as its value-selection listener.
        ChartUtil.initLineChartView(getActivity(),lineChart,this);
        col_head = new String[]{"日期","订货单","退货单","订货商户数","退货商户数数","订货金额","退货金额","金额合计"};
        col_name = new String[]{"RQ","DH_MOVE_NUM","TH_MOVE_NUM","DH_ENT_NUM","TH_ENT_NUM","DH_SUM_PRICE","TH_SUM_PRICE","HJ_SUM_PRICE"};
        col_textview = new int[]{R.id.td_text1, R.id.td_text2, R.id.td_text3, R.id.td_text4, R.id.td_text5, R.id.td_text6, R.id.td_text7, R.id.td_text8};

        // Needs col_head filled first, because it writes the headings.
        initTableView(view);

    }

    /**
     * 设置搜索时间
     * @param stime:开始时间
     * @param etime:结束时间
     */
    public void setSearchTime(String stime,String etime) {
        this.sTime = stime;
        this.eTime = etime;
    }
    public void setSearchType(String type) {
        this.type = type;
    }
    public String getSearchStartTime() {return sTime;}
    public String getSearchEndTime() {return eTime;}
    public void initData() {
        // Without both ends of the range, no request is sent.
        if(sTime== null || eTime == null)
            return;
        Map<String,String> map = new HashMap<>();
        // Asks for the first page with up to 31 rows; rows beyond that are not fetched.
        map.put("currentPage","1");
        map.put("numPerPage","31");
        map.put("type","app");
        // The canteen id comes from the application object, which the activity sets from its
        // launch intent.
        map.put("canteenid", MyApplication.getInstance().getCanteenId());
        map.put("starttime",sTime);
        map.put("endtime",eTime);
        // tj_type carries the grouping value, such as day, week or month.
        map.put("tj_type",type);
        NetWorkApi.getOrderStatApi(map, new NetWorkApi.CallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // The screen was left before the reply came: there is nothing to show it in.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    JSONArray list;
                    // isNull is true for both a missing key and a JSON null, so either case gives
                    // an empty list.
                    if(result.isNull("list")) {
                        list = new JSONArray();
                    } else {
                        list = result.getJSONArray("list");
                    }
                    List<Map<String,Object>> jsons = JsonUtil.jsonArrayToList(list);
                    // The table and its footer show only when rows came back; otherwise the chart
                    // gets a no-data text.
                    if(jsons != null && jsons.size()>0) {
                        table_layout.setVisibility(View.VISIBLE);
                        floot_view.setVisibility(View.VISIBLE);
                    }else {
                        table_layout.setVisibility(View.GONE);
                        floot_view.setVisibility(View.GONE);
                        lineChart.setNoDataText("无数据显示");
                    }
                    // The chart plots order and return amounts against the RQ date labels.
                    setData(jsons,"RQ",new String[]{"DH_SUM_PRICE","TH_SUM_PRICE"},new String[]{"订货金额","退货金额"},lineChart);
                    // The table shows ChartUtil.calcTotal's result for the same rows and columns.
                    setTableList(ChartUtil.calcTotal(jsons,col_name));
                } catch (JSONException e) {
                    // A JSON error is only logged; it is raised before any view has been changed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String json) {

            }
        });
    }
    /**
     * 初始化表格视图
     * @param view:视图
     */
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
        // Columns five to eight are switched on, so the header shows all eight columns.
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

    private void setTableList(List<Map<String,Object>> list) {
        if(list != null) {
            // SimpleAdapter copies each row's col_name values into the matching col_textview
            // cells.
            listview.setAdapter(new SimpleAdapter(getActivity(),list,R.layout.table_item,col_name,
                    col_textview) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // Rows use the same cell ids as the header, so columns five to eight are shown
                    // again for every row, recycled rows included.
                    v.findViewById(R.id.td_text5).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text5_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text6_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text7).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text7_view).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text8).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.td_text8_view).setVisibility(View.VISIBLE);
                    // Even rows get the chat_background colour and odd rows white, which gives
                    // alternating stripes.
                    if(position%2 == 0)
                        v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
                    else
                        v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
                    return v;
                }
            });
            // Posted so it runs after the adapter change has been handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    //设置数据适配器后ListView会获取焦点并自动滚动，设为不可获取焦点
                    listview.setFocusable(false);
                    //初始化ScrollView的滚动位置
                    chart_scrollview.smoothScrollTo(0, 0);
                }
            });
        }
    }
    private void setData(List<Map<String,Object>> list,String x_name,String[] y_code_name,String[] y_name,LineChart mChart) {
        ArrayList<String> xVals = new ArrayList<String>();//X轴上的数据
        ArrayList<ArrayList<Entry>> yVals = new ArrayList<ArrayList<Entry>>();
        ArrayList<Entry> yVal;
        // Any other error, e.g. a null list, is swallowed and keeps the series built so far; a
        // null list leaves the chart with no points.
        try {
            float maxData = 0L, minData = 0L;
            // One pass per series; x labels are collected only on the first pass, so there is one
            // label per row.
            for (int i = 0; i < y_code_name.length; i++) {
                yVal = new ArrayList<>();
                // Rows are walked from last to first, so the chart shows them in reverse reply
                // order; row j becomes x index size-1-j, matching its label.
                for(int j = list.size()-1; j >= 0; j--) {
                    if(i == 0) {
                        xVals.add(list.get(j).get(x_name) == null ? "" : list.get(j).get(x_name).toString());
                    }
                    float val = 0f;
                    try {
                        // A missing value counts as 0; a value that is not a number is logged and
                        // also counts as 0.
                        val = Float.parseFloat(list.get(j).get(y_code_name[i]) == null ? "0" : list.get(j).get(y_code_name[i]).toString());
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(val < minData) minData = val;
                    if(val > maxData) maxData = val;
                    yVal.add(new Entry(val, yVal.size()));
                }
                yVals.add(yVal);
            }
        } catch (Exception e) {
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        // y_name and the Colors arrays are indexed by series, so each needs at least as many
        // entries as y_code_name.
        for(int i = 0; i < yVals.size();i++){
            yVal = yVals.get(i);
            LineDataSet set1 = new LineDataSet(yVal, y_name[i]);
            set1.setLineWidth(2.5f);//设置线宽
            set1.setCircleSize(4.5f);//显示的圆形大小
            set1.setHighLightColor(Colors.HighLight_COLORS[i]);//高亮选择线
            set1.setDrawValues(true);//是否显示激活点的具体数据
            set1.setColor(Colors.LINE_COLORS[i]);//线条颜色
            set1.setCircleColor(Colors.LINE_COLORS[i]);//圆点颜色
            dataSets.add(set1);
        }

        LineData data = new LineData(xVals, dataSets);
        // ChartData applies this to every data set, which overrides the per-set setting above, so
        // point values stay hidden.
        data.setDrawValues(false);
        data.setValueTextColor(Color.BLACK);//数据文字的颜色设置
        data.setValueTextSize(9f);//数据文字的大小设置
        data.setValueFormatter(new YValueFormatter("0.##",""));

        YAxis leftAxis = mChart.getAxisLeft();

        // New data followed by invalidate redraws the chart with this reply.
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Selections on the chart are ignored.
     */
    @Override
    public void onValueSelected(Entry entry, int i, Highlight highlight) {

    }

    @Override
    public void onNothingSelected() {

    }
}
