/*
 * Shows a product purchase report as four tabs (this week, last week, this month, last month),
 * each a ProductBuyFragment given a date range and a statistic type. onCreate binds the views,
 * then initData works out each tab's range, builds the search criteria and wires the pager to the
 * tab bar. The two date labels at the top mirror the selected tab's range; tapping one opens a
 * picker, checks the result against today and the other end, and reloads only the visible
 * fragment. search() sends the criteria to SearchReportActivity, and a result code of 1 applies
 * the returned range and type to every fragment. Each label's tag holds its last applied date, so
 * a pick equal to it triggers no reload.
 */
package com.lorrabex.canteen.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrabex.canteen.MyApplication;
import com.lorrabex.canteen.R;
import com.lorrabex.canteen.report.base.SearchData;
import com.lorrabex.canteen.report.helper.SearchReportActivity;
import com.lorrabex.canteen.util.StatusUtil;
import com.lorrabex.canteen.widget.DateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProductBuyActivity extends FragmentActivity
 implements ViewPager.OnPageChangeListener{

	ViewPager viewPager;
	List<Fragment> list_fragment;
	List<String> list_title;
	TabLayout tabLayout;
	TabAdapter tabAdapter;
	/**
	 * Holds three entries in fixed order: start date, end date, statistic type; indexes 0, 1 and 2
	 * are read throughout.
	 */
	ArrayList<SearchData> searchList;
	
	TextView tv_title,chart_start_time, chart_end_time;
	/**
	 * Used both to display and to parse dates; the picker builds the same yyyy-MM-dd shape by
	 * hand, so text and tags compare equal for the same day.
	 */
	SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_stat);
		StatusUtil.setStatusColor(this);
		
		initView();
		// Must follow initView, since initData writes to the views it looks up.
		initData();
	}


	private void initView() {
		tv_title = (TextView)findViewById(R.id.title);
		chart_start_time = (TextView)findViewById(R.id.chart_start_time);
		chart_end_time = (TextView)findViewById(R.id.chart_end_time);
		
		tabLayout = (TabLayout)findViewById(R.id.tabLayout);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
	}
	
	
	private void initData() {

		tv_title.setText("商品采购报表");
		
		// Stores the intent's "canteenid" extra in the application singleton before any fragment
		// is created.
		MyApplication.getInstance().setCanteenId(getIntent().getStringExtra("canteenid"));
		
		Calendar calendar = Calendar.getInstance();
		// Weeks run Monday to Sunday whatever the locale, so this is the Monday of this week.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String time = sdf.format(calendar.getTime());
		chart_start_time.setText(time);
		chart_start_time.setTag(time);
		chart_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTime(chart_start_time);
			}
		});
		
		// Six days after that Monday is its Sunday, so the default range is one full week.
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		time = sdf.format(calendar.getTime());
		chart_end_time.setText(time);
		chart_end_time.setTag(time);
		chart_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTime(chart_end_time);
			}
		});


		searchList = new ArrayList<>();
		SearchData searchData = new SearchData("开始时间", SearchData.Type.Date, chart_start_time.getText().toString());
		searchList.add(searchData);
		searchData = new SearchData("结束时间", SearchData.Type.Date, chart_end_time.getText().toString());
		searchList.add(searchData);
		// Labels and request values pair by index; position 0 selects "good", position 1
		// "goodtype".
		searchData = new SearchData("统计类型", SearchData.Type.Select, "按商品统计",0, new String[]{"按商品统计", "按分类统计"}, new String[]{"good", "goodtype"});
		searchList.add(searchData);

		list_title = new ArrayList<>();
		list_fragment = new ArrayList<>();
		String[] arrayTitle = new String[]{"本周", "上周", "本月", "上月"};
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		for (int i = 0; i < arrayTitle.length; i++) {
			list_title.add(arrayTitle[i]);
			
			ProductBuyFragment fragment=new ProductBuyFragment();
			String stime;
			String etime;
			if(i==0){
				// The first tab reuses the range already shown in the header labels.
				stime = chart_start_time.getText().toString();
				etime = chart_end_time.getText().toString();
			}else if(i==1){
				calendar = Calendar.getInstance();
				// With Monday-first weeks SUNDAY ends this week, so a week before it ends last
				// week; the range is that Sunday and the six days before it.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				calendar.add(Calendar.DAY_OF_MONTH, -7);
				etime = sdf.format(calendar.getTime());
				
				// Six days back from last week's Sunday lands on its Monday.
				calendar.add(Calendar.DAY_OF_MONTH, -6);
				stime = sdf.format(calendar.getTime());
				
			}else if(i==2){
				// This month runs from day 1 up to today.
				calendar = Calendar.getInstance();
				etime = sdf.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				stime = sdf.format(calendar.getTime());
			}else{
				calendar = Calendar.getInstance();
				// Setting day 1 and subtracting one day rolls into the previous month; from any
				// day in March this gives the last day of February, and setting day 1 again gives
				// February 1.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				etime = sdf.format(calendar.getTime());
				
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				stime = sdf.format(calendar.getTime());
				
			}
			
			fragment.setSearchTime(stime,etime);
			// Every tab starts with the first type value, "good".
			fragment.setSearchType(searchList.get(2).getDataValueArray()[0]);
			
			list_fragment.add(fragment);
			tabLayout.addTab(tabLayout.newTab().setText(list_title.get(i)));
		}

		tabAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_title);
		viewPager.setAdapter(tabAdapter);
		// A limit of four exceeds the three other pages, so all four fragments stay alive and keep
		// the ranges set here.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(this);
		
		tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 applies the search; any other result leaves the screen unchanged.
		if (resultCode == 1) {
			searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");
			chart_start_time.setText(searchList.get(0).getSelectedData());
			chart_end_time.setText(searchList.get(1).getSelectedData());
			// The tags record the applied range for the next pick's comparison.
			chart_start_time.setTag(chart_start_time.getText());
			chart_end_time.setTag(chart_end_time.getText());
			// Every fragment gets the same range and type, so after a search the tabs no longer
			// show their preset periods.
			for(Fragment fragment : list_fragment){
				if (fragment instanceof ProductBuyFragment) {
					ProductBuyFragment of = (ProductBuyFragment) fragment;

					// The position chosen on the search screen indexes the value array, e.g.
					// position 1 gives "goodtype".
					int position = searchList.get(2).getPosition();
					String[] datas = searchList.get(2).getDataValueArray();
					
					of.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
					of.setSearchType(datas[position]);
					
					of.initData();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View view) {
		finish();
	}
	public void search(View view){
		// Reusing this activity's intent carries its extras, such as "canteenid", to the search
		// screen; setClass only redirects it.
		Intent intent = getIntent();
		intent.setClass(this, SearchReportActivity.class);
		intent.putExtra("title", "商品采购报表查询");
		
		// Copies the labels into the criteria first so the search screen opens on the range
		// currently shown.
		searchList.get(0).setSelectedData(chart_start_time.getText().toString());
		searchList.get(1).setSelectedData(chart_end_time.getText().toString());
		
		intent.putExtra("data",searchList);
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * If the label fails to parse, the picker opens on the current time.
	 */
	private void initSearchTime(final TextView textview) {
		Date date = new Date();
		try {
			date = sdf.parse(textview.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		DateTimePickerDialog dialog = new DateTimePickerDialog(this, date.getTime(),
				"查询", "取消");
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date, int which) {
				// The negative button closes the dialog without touching the labels.
				boolean isCancel = (which == DialogInterface.BUTTON_NEGATIVE) ? true : false;
				if (isCancel) {
					dialog.dismiss();
					return;
				}

				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(date);
				
				// Zero-pads month and day to match sdf, e.g. month index 2 becomes "03" and day 5
				// becomes "05".
				String time = c.get(Calendar.YEAR) + "-"
						+ (c.get(Calendar.MONTH) + 1 < 10 ? ("0" + (c.get(Calendar.MONTH) + 1) + "") : (c.get(Calendar.MONTH) + 1 + ""))
						+ "-" + (c.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + c.get(Calendar.DAY_OF_MONTH)) : c.get(Calendar.DAY_OF_MONTH));
				textview.setText(time);

				// Works only when the pick differs from the applied date in the tag.
				if (!textview.getText().toString().equals(textview.getTag().toString())) {
					try {
						String nowtime ;
						
						// The other label is parsed and rewritten through sdf; any label that
						// fails to parse jumps to the catch and skips the checks below.
						nowtime = chart_start_time.getText().toString();
						Date sd = sdf.parse(nowtime);
						if (!isCancel && textview != chart_start_time) {
							chart_start_time.setText(sdf.format(sd));
						}
						nowtime = chart_end_time.getText().toString();
						Date ed = sdf.parse(nowtime);
						if (!isCancel && textview != chart_end_time) {
							chart_end_time.setText(sdf.format(ed));
						}

						sd = sdf.parse(chart_start_time.getText().toString());
						ed = sdf.parse(chart_end_time.getText().toString());
						Date nd = new Date();

						String message = "";
						// Dates in the future are clamped to today; each message is added only
						// while none is set, so at most one is shown.
						if (sd.getTime() > nd.getTime()) {
							message = "开始时间不得大于当前时间";
							chart_start_time.setText(sdf.format(nd));
						}
						if (ed.getTime() > nd.getTime()) {
							message += (message.length() > 0) ? "" : "结束时间不得大于当前时间";
							chart_end_time.setText(sdf.format(nd));
						}
						// When start is after end, start is set to end, giving a one-day range;
						// picking day 10 as start against an end of day 5 leaves both at day 5.
						if (sd.getTime() > ed.getTime()) {
							if (textview == chart_start_time) {
								message += (message.length() > 0) ? "" : "开始时间不得大于结束时间";	
							} else {
								message += (message.length() > 0) ? "" : "结束时间不得小于开始时间";
							}
							chart_start_time.setText(chart_end_time.getText());
						}
						if (message.length() > 0) {
							Toast.makeText(ProductBuyActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Only the visible tab reloads, and the cast relies on every page being a
					// ProductBuyFragment.
					ProductBuyFragment fragment = (ProductBuyFragment)list_fragment.get(viewPager.getCurrentItem());
					fragment.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
					fragment.initData();
					
					// Tags are updated after the reload so picking the same dates again is
					// ignored.
					chart_start_time.setTag(chart_start_time.getText());
					chart_end_time.setTag(chart_end_time.getText());
				}
			}
		});
		dialog.show();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Switching tabs puts that fragment's own range back into the labels and tags, so the
		// header always matches the visible tab.
		ProductBuyFragment fragment = (ProductBuyFragment)list_fragment.get(position);
		
		chart_start_time.setText(fragment.getSearchStartTime());
		chart_start_time.setTag(fragment.getSearchStartTime());
		chart_end_time.setText(fragment.getSearchEndTime());
		chart_end_time.setTag(fragment.getSearchEndTime());
	}
	
}
