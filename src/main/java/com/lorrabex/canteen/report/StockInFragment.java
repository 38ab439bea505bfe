/*
 * Shows a stock-in report for a time range as a line chart above a scrollable table, with a radio
 * group that switches between a per-period summary and a per-product list. setSearchTime must be
 * called before the view is created, or initData loads nothing. initData loads the checked tab:
 * initRadioChangeData replaces the column arrays and starts a network request. Each reply reads
 * its "list" array, draws two series into the chart when asked, rebuilds the header and fills the
 * list through a SimpleAdapter. A reply checks whether col_name is still the array it started
 * with, so a reply for an earlier tab or range leaves the table alone.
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
 * Chart selection callbacks do nothing; radio group changes switch the tab.
 */
public class StockInFragment extends Fragment implements OnChartValueSelectedListener,RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Root view from onCreateView; the request callbacks rebuild the header from it.
	 */
	View view;
	
	/**
	 * Created with the fragment; posts the scroll-to-top so it runs after the new adapter is set.
	 */
	Handler mHandler = new Handler();
	
	LineChart lineChart;
	ListView listview;
	View floot_view;
	ScrollView chart_scrollview;
	LinearLayout tableTopLayout;
	LinearLayout table_layout;
	/**
	 * Sent as starttime/endtime; both stay null until setSearchTime, and initData does nothing
	 * while either is null.
	 */
	String sTime;
	String eTime;
	
	/**
	 * The three column arrays run in parallel, one entry per column: header text, row map key and
	 * cell TextView id. Their lengths must match.
	 */
	String[] col_head;
	String[] col_name;
	int[] col_textview;
	/**
	 * Border view ids for up to ten columns, indexed like col_textview. initTableView treats the
	 * header's children as text/border pairs.
	 */
	int[] col_textview_border = new int[]{
			R.id.td_text1_view, R.id.td_text2_view,
			R.id.td_text3_view, R.id.td_text4_view, R.id.td_text5_view,
			R.id.td_text6_view, R.id.td_text7_view, R.id.td_text8_view, R.id.td_text9_view,R.id.td_text10_view};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_report_line, container, false);
		// initView must run before initData, which needs tableTopLayout and the column arrays.
		initView(view);
		initData();
		return view;
	}
	
	private void initView(View view){
		chart_scrollview = (ScrollView) view.findViewById(R.id.chart_scrollview);
		lineChart = (LineChart) view.findViewById(R.id.line_chart);
		ChartUtil.initLineChartView(getActivity(),lineChart,this);
		// Default columns until a tab is loaded; initRadioChangeData replaces all three arrays.
		col_head  = new String[]{"时间", "订货单", "盘点入库单", "采购供应商", "商品总数"};
		col_name  = new String[]{"TIME", "DH_MOVE_NUM", "PR_MOVE_NUM","DH_ENT_NUM","HJ_SUM_NUM"};
		col_textview = new int[]{R.id.td_text1, R.id.td_text2,
				R.id.td_text3, R.id.td_text4, R.id.td_text5};
		tableTopLayout = (LinearLayout)view.findViewById(R.id.tableTopLayout);
		initTableView(view);
	}
	public void setSearchTime(String stime,String etime){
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
	 * Each call re-registers the listener and reloads the checked tab with a chart redraw. If no
	 * button is checked, the id is -1, which matches no case, so nothing loads.
	 */
	public void initData(){
		if(sTime!=null && eTime!=null){
			tableTopLayout.setVisibility(View.VISIBLE);
			RadioGroup radioGroup = (RadioGroup)tableTopLayout.findViewById(R.id.radioGroup);
			radioGroup.setOnCheckedChangeListener(this);
			initRadioChangeData(radioGroup.getCheckedRadioButtonId(),true);
		}
	}
	
	private void requestIndentData(final boolean isRefreshChart){
		Map<String, String> map = new HashMap<>();
		map.put("currentPage", "1");
		// Only the first page is requested, at most 31 rows.
		map.put("numPerPage", "31");
		map.put("type", "app"); // 判断从app端获取数据
		map.put("canteenid", MyApplication.getInstance().getCanteenId());
		map.put("starttime",sTime);
		map.put("endtime",eTime);
		final String[] names = col_name;
		NetWorkApi.getStockInApi(map, new NetWorkApi.CallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// The screen was left before the reply came: there is nothing to show it in.
				if(getActivity()==null) return;
				try {
					JSONObject json = new JSONObject(result);
					JSONArray array;
					// A missing or null "list" counts as an empty result, which hides the table
					// instead of throwing.
					if(json.isNull("list")){
						array = new JSONArray();
					}else{
						array = json.getJSONArray("list");
					}
					List<Map<String,Object>> list = JsonUtil.jsonArrayToList(array);
					// 单据/商品 or the range changed since this request: the newer one fills the table.
					if(names!=col_name){
						if(isRefreshChart){
							setData(list,"TIME",new String[]{"DH_MOVE_NUM","PR_MOVE_NUM"},new String[]{"采购入库","盘盈入库"},lineChart);
						}
						return;
					}
					if(list!=null && list.size()>0){
						table_layout.setVisibility(View.VISIBLE);
						floot_view.setVisibility(View.VISIBLE);
					}else{
						table_layout.setVisibility(View.GONE);
						floot_view.setVisibility(View.GONE);
						if(isRefreshChart){
							lineChart.setNoDataText("无数据显示");
						}
					}
					if(isRefreshChart){
						setData(list,"TIME",new String[]{"DH_MOVE_NUM","PR_MOVE_NUM"},new String[]{"采购入库","盘盈入库"},lineChart);
					}else{
						// On a tab change the chart is kept, and the header is rebuilt for the new
						// columns.
						initTableView(view);
					}
					// Summary rows go through ChartUtil.calcTotal with the current keys before
					// display; the product tab below shows the rows as they came.
					setTableList(ChartUtil.calcTotal(list,col_name),isRefreshChart);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String s) {
			
			}
		});
	}
	
	private void requestProductData(final boolean isRefreshChart){
		Map<String, String> map = new HashMap<>();
		map.put("currentPage", "1");
		map.put("numPerPage", "31");
		map.put("type", "app"); // 判断从app端获取数据
		map.put("canteenid", MyApplication.getInstance().getCanteenId());
		map.put("starttime",sTime);
		map.put("endtime",eTime);
		final String[] names = col_name;
		NetWorkApi.getStockInInfoApi(map, new NetWorkApi.CallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// The screen was left before the reply came: there is nothing to show it in.
				if(getActivity()==null) return;
				try {
					JSONObject json = new JSONObject(result);
					JSONArray array;
					if(json.isNull("list")){
						array = new JSONArray();
					}else{
						array = json.getJSONArray("list");
					}
					List<Map<String,Object>> list = JsonUtil.jsonArrayToList(array);
					// 单据/商品 or the range changed since this request: the newer one fills the table.
					if(names!=col_name){
						if(isRefreshChart){
							setData(list,"TIME",new String[]{"DH_MOVE_NUM","PR_MOVE_NUM"},new String[]{"采购入库","盘点入库"},lineChart);
						}
						return;
					}
					if(list!=null && list.size()>0){
						table_layout.setVisibility(View.VISIBLE);
						floot_view.setVisibility(View.VISIBLE);
					}else{
						table_layout.setVisibility(View.GONE);
						floot_view.setVisibility(View.GONE);
						if(isRefreshChart){
							lineChart.setNoDataText("无数据显示");
						}
					}
					if(isRefreshChart){
						setData(list,"TIME",new String[]{"DH_MOVE_NUM","PR_MOVE_NUM"},new String[]{"采购入库","盘点入库"},lineChart);
					}else{
						initTableView(view);
					}
					setTableList(list,isRefreshChart);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String s) {

			}
		});
	}
	
	private void initTableView(View view)
	{
		//设置表头
		table_layout = (LinearLayout)view.findViewById(R.id.table_layout);
		floot_view = view.findViewById(R.id.floot_view);
		for (int i = 0; i < col_textview.length; i++) {
			TextView td_text = (TextView)view.findViewById(col_textview[i]);
			// The fifth and sixth columns (indexes 4 and 5) are shown explicitly, because an
			// earlier, narrower tab may have hidden them in the loop below.
			if(i>3){
				View td_text_view = view.findViewById(col_textview_border[i]);
				td_text.setVisibility(View.VISIBLE);
				td_text_view.setVisibility(View.VISIBLE);
			}
			td_text.setText(col_head[i]);
		}
		// Hides the unused column pairs. With 5 columns, i runs from 5 to 9 and hides children 10
		// through 19.
		for (int i = col_textview.length; i < col_textview_border.length; i++) {
			table_layout.getChildAt(i * 2).setVisibility(View.GONE);
			table_layout.getChildAt(i * 2 + 1).setVisibility(View.GONE);
		}
		listview = (ListView) view.findViewById(R.id.listview);
	}
	private void setTableList(final List<Map<String,Object>>list,final boolean isScrollTop){
		if(list!=null){
			// SimpleAdapter binds each row map's col_name keys into the matching col_textview ids.
			listview.setAdapter(new SimpleAdapter(getActivity(),list,R.layout.table_item,col_name,col_textview){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// Recycled rows may have these cells hidden, so every cell from the fifth on
					// is shown again.
					for (int i = 4; i < col_textview.length; i++) {
						TextView td_text = (TextView)v.findViewById(col_textview[i]);
						View td_text_view = v.findViewById(col_textview_border[i]);
						td_text.setVisibility(View.VISIBLE);
						td_text_view.setVisibility(View.VISIBLE);
						// Only the product tab has a MOVE_NUM column; its cell gets the row's
						// DICTNAME appended, or nothing when that is absent.
						if("MOVE_NUM".equals(col_name[i])){
							String s = list.get(position).get("DICTNAME") == null ? "" : list.get(position).get("DICTNAME").toString();
							td_text.setText(td_text.getText()+s);
						}
					}
					// Rows are striped by position: even rows get chat_background, odd rows white.
					if (position % 2 == 0) {
						v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
					} else {
						v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
					}
					return v;
				}
			});
			if(isScrollTop){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list stops taking focus, and the ScrollView returns to the chart at
						// the top.
						listview.setFocusable(false);
						chart_scrollview.smoothScrollTo(0,0);
					}
				});
			}
		}
	};

	/**
	 * Builds one line per y key with the matching y_name label, from the same rows.
	 */
	private void setData(List<Map<String,Object>> list,String x_name,String[] y_code_name,String[] y_name,LineChart mChart){
		ArrayList<String> xVals = new ArrayList<>();
		ArrayList<ArrayList<Entry>> yVals = new ArrayList<>();
		try {
			float minData = 0, maxData = 0;
			for (int i = 0; i < y_code_name.length; i++) {
				ArrayList<Entry> yVal = new ArrayList<>();
				// Rows are read last to first, so the x axis reverses the reply order: rows r0,
				// r1, r2 give labels r2, r1, r0 at indexes 0, 1, 2.
				for (int j = list.size() - 1; j >= 0; j--) {
					// Labels are collected only while building the first series; later series
					// share them.
					if(i==0){
						xVals.add(list.get(j).get(x_name) == null ? "" : list.get(j).get(x_name).toString());
					}
					float val = 0;
					try {
						// A null or non-numeric value plots as 0.
						val = Float.parseFloat(list.get(j).get(y_code_name[i]) == null ? "0" : list.get(j).get(y_code_name[i]).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (val < minData) {
						minData = val;
					}
					if (val > maxData) {
						maxData = val;
					}
					// The x index is the entry's position in its series, so it lines up with
					// xVals.
					yVal.add(new Entry(val, yVal.size()));
				}
				yVals.add(yVal);
			}
		}catch (Exception e){
		
		}
		ArrayList<LineDataSet> dataSets = new ArrayList<>();
		for (int i = 0; i < yVals.size(); i++) {
			ArrayList<Entry> yVal = yVals.get(i);
			LineDataSet set1 = new LineDataSet(yVal, y_name[i]);
			set1.setLineWidth(2.5f);
			set1.setCircleSize(4.5f);
			// Colors are chosen by series index, so HighLight_COLORS and LINE_COLORS need at least
			// as many entries as y_code_name.
			set1.setHighLightColor(Colors.HighLight_COLORS[i]);
			set1.setDrawValues(true);
			set1.setColor(Colors.LINE_COLORS[i]);
			set1.setCircleColor(Colors.LINE_COLORS[i]);
			dataSets.add(set1);
		}
		LineData data = new LineData(xVals, dataSets);
		// This applies to every data set and overrides the per-set setting above, so point values
		// are hidden.
		data.setDrawValues(false);
		data.setValueTextColor(Color.BLACK);
		data.setValueTextSize(9f);
		data.setValueFormatter(new YValueFormatter("0.##", ""));
		mChart.getAxisLeft();
		mChart.getAxisRight();
		mChart.setData(data);
		mChart.notifyDataSetChanged();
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
		// A tab change reloads only the table; the chart keeps its current lines.
		initRadioChangeData(checkedId,false);
	}
	
	/**
	 * Swaps in the chosen tab's columns before requesting; any other checkedId does nothing.
	 */
	private void initRadioChangeData(int checkedId,boolean isRefresh){
		switch (checkedId){
			case R.id.radio_product:// 商品统计
				col_head  = new String[]{"商品名称", "规格", "类型", "订单号","下单日期", "数量"};
				col_name  = new String[]{"GOODNAME", "SPEC", "MOVE_TYPENAME","MOVECODE","CTIME", "MOVE_NUM"};
				col_textview = new int[]{R.id.td_text1, R.id.td_text2,
						R.id.td_text3, R.id.td_text4, R.id.td_text5,R.id.td_text6};
				// The column arrays are replaced before the request, so the callback's
				// initTableView and adapter use the new tab's columns; a callback of an earlier
				// request finds them replaced and leaves the table alone.
				requestProductData(isRefresh);
				break;
			case R.id.radio_indent:
				col_head  = new String[]{"时间", "采购入库", "盘点入库", "采购供应商", "商品总数"};
				col_name  = new String[]{"TIME", "DH_MOVE_NUM", "PR_MOVE_NUM","DH_ENT_NUM","HJ_SUM_NUM"};
				col_textview = new int[]{R.id.td_text1, R.id.td_text2,
						R.id.td_text3, R.id.td_text4, R.id.td_text5};
				requestIndentData(isRefresh);
				break;
		}
	}
	

	
}
