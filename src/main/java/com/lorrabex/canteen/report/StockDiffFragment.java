/*
 * Fetches stock-take difference figures for a date range and shows them as a pie chart, a text
 * legend and a table with a totals row. onCreateView finds the views and then calls initData,
 * which only sends a request once setSearchTime has supplied both ends of the range. The reply is
 * parsed in the callback and passed to setData for the chart and to setTableList for the table.
 * The callback uses views found in initView, so initData must run after onCreateView. Three
 * parallel column arrays tie response keys, header text and row cells together index by index.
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

public class StockDiffFragment extends Fragment implements
		OnChartValueSelectedListener {
	ScrollView chart_scrollview;
	PieChart pieChart;
	LinearLayout table_layout;
	ListView listview;
	View floot_view;
	LinearLayout chartlegend_layout;
	Typeface mTf;
	
	/**
	 * These are response keys, bound by position to the cell IDs in col_textview and the headings
	 * in col_head. All three arrays hold six entries, and the last key is the value the chart
	 * slices.
	 */
	String[] col_name;
	int[] col_textview;
	String[] col_head;
	/**
	 * Formats slice shares for the legend labels and the chart values.
	 */
	ValueFormatter valueformat = new YValueFormatter("0.00","%");
	
	/**
	 * Created with the fragment, so posted tasks run on the thread that created it.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Both stay null until setSearchTime is called, and initData does nothing while either is
	 * null.
	 */
	String sTime;
	String eTime;
	/**
	 * Sent as tj_type, and stays null unless setSearchType was called first.
	 */
	String type;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_pie,container,false);  
		initView(view);
		initData();
		return view;
	}

	private void initView(View view){
		chart_scrollview=(ScrollView)view.findViewById(R.id.chart_scrollview);
		pieChart=(PieChart)view.findViewById(R.id.pie_chart);
		chartlegend_layout = (LinearLayout)view.findViewById(R.id.chartlegend_layout);
		ChartUtil.initPieChartView(getActivity(), pieChart, this);
		// Headings, keys and cell IDs must stay in the same order, because initTableView and the
		// adapter pair them by index.
		col_head=new String[]{"名称","盘点入库单","盘点出库单","盘点入库数量","盘点出库数量","合计"};
		col_name=new String[]{"NAME","PR_MOVE_NUM","PC_MOVE_NUM","PR_SUM_NUM","PC_SUM_NUM","HJ_SUM_NUM"};
		col_textview=new int[]{R.id.td_text1,R.id.td_text2,R.id.td_text3,R.id.td_text4,R.id.td_text5,R.id.td_text6};
		// Runs after the arrays are set, because it writes col_head into the header row.
		initTableView(view);
	}
	
	public void setSearchTime(String stime,String etime){
		sTime=stime;
		eTime=etime;
	}
	
	public void setSearchType(String type){
		this.type=type;
	}
	
	public String getSearchStartTime(){
		return sTime;
	}
	
	public String getSearchEndTime(){
		return eTime;
	}
	
	
	/**
	 * May be called again after the range changes. Each call sends a new request, and the reply
	 * replaces the chart and the table.
	 */
	public void initData() {
		if(sTime==null||eTime==null) return;
		// Loaded only once a range exists; setData uses it for the chart value text.
		mTf = Typeface.createFromAsset(getContext().getAssets(),"OpenSans-Regular.ttf");

		Map<String, String> params = new HashMap<>();
		// Fixed paging values: first page, 31 per page, for the app request type and the canteen
		// held by the application.
		params.put("currentPage", "1");
		params.put("numPerPage", "31");
		params.put("type", "app");
		params.put("canteenid", MyApplication.getInstance().getCanteenId());
		params.put("starttime", sTime);
		params.put("endtime",eTime);
		params.put("tj_type", type);
		
		NetWorkApi.getStockDiffApi(params, new NetWorkApi.CallBack<String>(){
			@Override
			public void onSuccess(String result) {
				// The screen was left before the reply came: there is nothing to show it in.
				if(getActivity()==null) return;
				try {
					JSONObject json = new JSONObject(result);
					// A missing or null list is treated as an empty array, so the table is hidden
					// and the chart cleared instead of failing.
					JSONArray array = json.isNull("list") ? new JSONArray() : json.getJSONArray("list");
					List<Map<String,Object>> list = JsonUtil.jsonArrayToList(array);
					if(list!=null&&list.size()>0){
						table_layout.setVisibility(View.VISIBLE);
						floot_view.setVisibility(View.VISIBLE);
					}else{
						table_layout.setVisibility(View.GONE);
						floot_view.setVisibility(View.GONE);
						pieChart.setNoDataText("无数据显示");
					}
					// Called even for an empty list, so the earlier chart data is replaced by an
					// empty set.
					setData(list,"NAME", "HJ_SUM_NUM", "差异", pieChart);
					setTableList(ChartUtil.calcTotal(list, col_name));
				} catch (JSONException e) {
					// A reply that is not valid JSON leaves the last chart and table on screen.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String s) {
			}
		});
	}
	

	private void initTableView(View view) {
		table_layout=(LinearLayout)view.findViewById(R.id.table_layout);
        TextView td_text1=(TextView)view.findViewById(R.id.td_text1);
        TextView td_text2=(TextView)view.findViewById(R.id.td_text2);
        TextView td_text3=(TextView)view.findViewById(R.id.td_text3);
        TextView td_text4=(TextView)view.findViewById(R.id.td_text4);
        TextView td_text5=(TextView)view.findViewById(R.id.td_text5);
        TextView td_text6=(TextView)view.findViewById(R.id.td_text6);
        TextView td_text7=(TextView)view.findViewById(R.id.td_text7);
        TextView td_text8=(TextView)view.findViewById(R.id.td_text8);
        TextView td_text9=(TextView)view.findViewById(R.id.td_text9);
        TextView td_text10=(TextView)view.findViewById(R.id.td_text10);
        View td_text5_view=view.findViewById(R.id.td_text5_view);
        View td_text6_view=view.findViewById(R.id.td_text6_view);
        View td_text7_view=view.findViewById(R.id.td_text7_view);
        View td_text8_view=view.findViewById(R.id.td_text8_view);
        View td_text9_view=view.findViewById(R.id.td_text9_view);
        View td_text10_view=view.findViewById(R.id.td_text10_view);
        floot_view=view.findViewById(R.id.floot_view);
        
        // Columns 5 and 6 and their dividers are shown so the header has six cells, matching the
        // six keys.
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
        
		listview=(ListView) view.findViewById(R.id.listview);
	}

	
	

	/**
	 * A null list leaves the earlier adapter in place. SimpleAdapter fills each row from col_name
	 * and col_textview. The override then shows columns 5 and 6 to match the header and stripes
	 * the rows by position.
	 */
	private void setTableList(List<Map<String, Object>> list) {
		if(list!=null){
			listview.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.table_item, col_name, col_textview){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v=super.getView(position, convertView, parent);
					v.findViewById(R.id.td_text5).setVisibility(View.VISIBLE);
					v.findViewById(R.id.td_text5_view).setVisibility(View.VISIBLE);
					v.findViewById(R.id.td_text6).setVisibility(View.VISIBLE);
					v.findViewById(R.id.td_text6_view).setVisibility(View.VISIBLE);
					// Even rows take the chat background and odd rows white, so rows 0, 2 and 4
					// are tinted.
					if(position%2==0)
						v.findViewById(R.id.table_layout).setBackgroundResource(R.color.chat_background);
					else
						v.findViewById(R.id.table_layout).setBackgroundResource(android.R.color.white);
					
					return v;
				}
			});
			
			//让listview 不获取焦点
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// This runs after the current callback returns, once the new adapter is set.
					// It then scrolls the outer view back to its top.
					listview.setFocusable(false);
					chart_scrollview.smoothScrollTo(0, 0);
				}
			});
		}
	}
	

	// 圆形结构
	private void setData(List<Map<String, Object>> list, String x_name, String y_code_name, String y_name,
			PieChart mChart) {

		// Slice i holds row i's value for y_code_name and is labelled with row i's x_name and its
		// share. A null value counts as 0, and a value that does not parse is logged and counted
		// as 0.
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVal = new ArrayList<Entry>();

		// The total is a sum of absolute values. For values 30, -20 and 50 the total is 100 and
		// the shares are 30, -20 and 50.
		float valueTotle=0;
		try {
			for(int i=0;i<list.size();i++){
				try {
	            	float val = Float.parseFloat(list.get(i).get(y_code_name)==null?"0" : list.get(i).get(y_code_name).toString());
	            	valueTotle+=Math.abs(val);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			float valueBl=0;
			// Slots 0 to 8 each hold one row, and slot 9 sums every row from index 9 on. With 12
			// rows, slot 9 holds rows 9, 10 and 11. With 5 rows there are five single slices.
			int pieCount=10;//饼状图显示数量 最多10
			String pieOtherName="其他";
			for (int i = 0; i < pieCount&&i<list.size(); i++){
				float val=0;
				if(i<pieCount-1){
	            	try {
	            		val = Float.parseFloat(list.get(i).get(y_code_name)==null?"0" : list.get(i).get(y_code_name).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					for(int j=pieCount-1;j<list.size();j++){
						float v=0;
						try {
	            			v = Float.parseFloat(list.get(j).get(y_code_name)==null?"0" : list.get(j).get(y_code_name).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						val+=v;
					}
				}
				
				// The share is a percentage rounded half up to two places, or 0 when the total is
				// 0. For example, 1 out of 3 gives 33.33.
				BigDecimal b  = new BigDecimal(valueTotle==0 ? 0 : val/valueTotle*100);
            	float bl = b.setScale(2, RoundingMode.HALF_UP).floatValue();
            	yVal.add(new Entry(val, i));
            	// Slots 0 to 8 are labelled with their row name and add their rounded share to
            	// valueBl. Slot 9 takes the other name.
            	if(i<list.size()-1&&i<pieCount-1){
					xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString())+"  "+valueformat.getFormattedValue(bl));
            		valueBl+=bl;
            	}else if(i<pieCount-1){
					xVals.add((list.get(i).get(x_name) == null ? "" : list.get(i).get(x_name).toString())+"  "+valueformat.getFormattedValue(bl));
            		valueBl+=bl;
				} else {
            		// The last share is 100 minus the shares already shown, so the legend adds up
            		// to 100. With 33.33 and 33.33 shown, it reads 33.34.
            		xVals.add(pieOtherName +"  "+valueformat.getFormattedValue(valueTotle==0 ? 0 : 100-valueBl));
				}
			}
		} catch (Exception e) {
		}
		// If the loops throw, for example on a null list, the slices built so far are still drawn,
		// which may be none.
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
		// No values are drawn on the slices. The shares appear only in the legend view that
		// ChartUtil fills.
		data.setDrawValues(false);
		mChart.setData(data);
		mChart.getLegend().setEnabled(false);
		ChartUtil.setPieChartLegendView(getActivity(), chartlegend_layout, data);
		mChart.highlightValues(null);
		// The division happens first: a 1920-pixel screen gives 1920 / 5 * 2 = 768, plus the
		// legend's needed height.
		int height = Util.getScreenHeight(getActivity()) / 5 * 2 + (int) mChart.getLegend().mNeededHeight;
		mChart.setMinimumHeight(height);
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry entry, int i, Highlight highlight) {
	}


	@Override
	public void onNothingSelected() {
	}
	
}
