/*
 * Shows stock-in reports in four tabs, each a StockInFragment with its own date range: this week,
 * last week, this month and last month. The two date fields show the selected page's range, and
 * their tags hold the range last applied, so a pick that changes nothing does nothing. Picking a
 * date through the dialog checks the range and reloads only the current page. A result from the
 * search screen applies its range to every page.
 */
package com.lorrabex.canteen.report;

import android.app.AlertDialog;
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

/**
 * 报表-入库信息界面
 */
public class StockInActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	TabLayout tabLayout;
	ViewPager viewPager;
	TabAdapter tabAdapter;
	TextView chart_start_time;
	TextView chart_end_time;
	TextView tv_title;

	/**
	 * Holds two entries, start then end, which are sent to the search screen and read back by
	 * index.
	 */
	ArrayList<SearchData> searchList;

	/**
	 * Runs parallel to list_title. Every entry is a StockInFragment, which the casts in the picker
	 * and in onPageSelected rely on.
	 */
	List<Fragment> list_fragment;
	List<String> list_title;

	/**
	 * The format used for every date shown, stored in the tags and passed to the fragments.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_stat);
		StatusUtil.setStatusColor(this);
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title);
		chart_start_time = (TextView) findViewById(R.id.chart_start_time);
		chart_end_time = (TextView) findViewById(R.id.chart_end_time);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}


	private void initData() {
		tv_title.setText("入库报表");
		// Set before the fragments are created, so their requests use this canteen.
		MyApplication.getInstance().setCanteenId(getIntent().getStringExtra("canteenid"));
		Calendar calendar = Calendar.getInstance();
		// Weeks run Monday to Sunday whatever the locale, so this is the Monday of this week.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String time=sdf.format(calendar.getTime());
		chart_start_time.setText(time);
		// The tag holds the applied value, and the picker compares each new pick with it.
		chart_start_time.setTag(time);
		chart_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTime(chart_start_time);
			}
		});
		// Six days after Monday is the Sunday that ends the week.
		calendar.add(Calendar.DATE, 6);
		time=sdf.format(calendar.getTime());
		chart_end_time.setText(time);
		chart_end_time.setTag(time);
		chart_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSearchTime(chart_end_time);
			}
		});


		searchList = new ArrayList<>();
		// Entries are added start first and end second, so onActivityResult and search can read
		// them at index 0 and 1.
		SearchData searchData1=new SearchData("开始时间",SearchData.Type.Date,chart_start_time.getText().toString());
		searchList.add(searchData1);

		SearchData searchData2=new SearchData("结束时间",SearchData.Type.Date,chart_end_time.getText().toString());
		searchList.add(searchData2);

		list_title=new ArrayList<>();
		list_fragment=new ArrayList<>();
		String[] titles=new String[]{"本周","上周","本月","上月"};
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		for(int i=0;i<titles.length;i++) {
			list_title.add(titles[i]);
			StockInFragment fragment=new StockInFragment();
			String stime;
			String etime;
			if(i==0){
				stime=chart_start_time.getText().toString();
				etime=chart_end_time.getText().toString();
			}else if(i==1){
				Calendar c=Calendar.getInstance();
				// With Monday-first weeks SUNDAY ends this week, so a week before it ends last week.
				c.setFirstDayOfWeek(Calendar.MONDAY);
				c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				c.add(Calendar.DATE, -7);
				etime=sdf.format(c.getTime());
				// The range is that Sunday and the six days before it, Monday to Sunday.
				c.add(Calendar.DATE, -6);
				stime=sdf.format(c.getTime());
			}else if(i==2){
				Calendar c=Calendar.getInstance();
				// This month runs from the first of the month up to today.
				etime=sdf.format(c.getTime());
				c.set(Calendar.DAY_OF_MONTH, 1);
				stime=sdf.format(c.getTime());
			}else{
				Calendar c=Calendar.getInstance();
				// Day 1 minus one day gives the last day of the previous month, whatever its
				// length. Setting day 1 again then gives that month's first day. In March, for
				// example, the range covers all of February.
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.DATE, -1);
				etime=sdf.format(c.getTime());
				c.set(Calendar.DAY_OF_MONTH, 1);
				stime=sdf.format(c.getTime());
			}
			fragment.setSearchTime(stime,etime);
			list_fragment.add(fragment);
			tabLayout.addTab(tabLayout.newTab().setText(list_title.get(i)));
		}
		tabAdapter=new TabAdapter(getSupportFragmentManager(),list_fragment, list_title);
		viewPager.setAdapter(tabAdapter);
		// A limit of four offscreen pages keeps all four fragments alive, so each one has its
		// views when onActivityResult reloads it.
		viewPager.setOffscreenPageLimit(4);
		viewPager.addOnPageChangeListener(this);
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 carries a new range. Any other code leaves every page as it was.
		if (resultCode == 1) {
			searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");

			chart_start_time.setText(searchList.get(0).getSelectedData());

			chart_end_time.setText(searchList.get(1).getSelectedData());
			// The tags record the applied range for the next pick's comparison.
			chart_start_time.setTag(chart_start_time.getText());
			chart_end_time.setTag(chart_end_time.getText());

			// Every page gets the same searched range, which replaces its preset range.
			for(Fragment fragment:list_fragment){
				if(fragment instanceof StockInFragment){
					StockInFragment of=(StockInFragment)fragment;
					of.setSearchTime(chart_start_time.getText().toString(),chart_end_time.getText().toString());
					of.initData();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View view) {
		finish();
	}

	public void search(View view) {
		// Reuses the starting intent, so its extras, such as the canteen ID, go along to the
		// search screen.
		Intent intent = getIntent();
		intent.setClass(this, SearchReportActivity.class);
		intent.putExtra("title", "入库报表查询");
		// The shown range is copied in first, so the search screen opens with it.
		searchList.get(0).setSelectedData(chart_start_time.getText().toString());
		searchList.get(1).setSelectedData(chart_end_time.getText().toString());
		intent.putExtra("data", searchList);
		startActivityForResult(intent, 0);
	}


	/**
	 * 日期时间选择控件
	 */
	private void initSearchTime(final TextView textview) {
		Date date=new Date();
		try {
			// If the text does not parse, the dialog starts at the current time.
			date=sdf.parse(textview.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(this, date.getTime(), "查询", "取消");
		dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date,int which) {
				boolean cancle=false;
				// 对于确定和取消做了判断，如果cancle为true为取消
				if (which == AlertDialog.BUTTON_NEGATIVE) {
					cancle=true;
				}

				if (cancle) {
					dialog.dismiss();
				} else {
					Calendar c=Calendar.getInstance();
					c.setTimeInMillis(date);
					// Builds yyyy-MM-dd by hand with zero padding. For example, month index 2 and
					// day 7 give "-03-07".
					String time = c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1<10?"0"+(c.get(Calendar.MONTH)+1):c.get(Calendar.MONTH)+1)+"-"+(c.get(Calendar.DAY_OF_MONTH)<10?"0"+c.get(Calendar.DAY_OF_MONTH):c.get(Calendar.DAY_OF_MONTH));
					textview.setText(time);
					// A date equal to the tag means the range is unchanged, so no request is sent.
					if (textview.getText().toString().equals(textview.getTag().toString()))
						return;
					try {
						// Each field is parsed and reformatted through sdf, so both end up in the
						// same form before they are compared.
						String start_time = chart_start_time.getText().toString();
						Date startdate = sdf.parse(start_time);
						if (!cancle && textview != chart_start_time) {
							chart_start_time.setText(sdf.format(startdate));
						}

						String end_time = chart_end_time.getText().toString();
						Date enddate = sdf.parse(end_time);

						if (!cancle && textview != chart_end_time) {
							chart_end_time.setText(sdf.format(enddate));
						}
						startdate = sdf.parse(chart_start_time.getText().toString());
						enddate = sdf.parse(chart_end_time.getText().toString());

						// Dates after now are pulled back to today, and a start after the end is
						// set to the end. Only the first message is kept, because each later
						// append adds an empty string once msg has text.
						Date d = new Date();
						String msg="";
						if(startdate.getTime()>d.getTime()){
							msg=msg+(msg.length()>0?"":"开始时间不得大于当前时间");
							chart_start_time.setText(sdf.format(d));
						}
						if(enddate.getTime()>d.getTime()){
							msg=msg+(msg.length()>0?"":"结束时间不得大于当前时间");
							chart_end_time.setText(sdf.format(d));
						}
						if (startdate.getTime() > enddate.getTime()) {
							if (textview == chart_start_time) {
								msg=msg+(msg.length()>0?"":"开始时间不得大于结束时间");
							} else {
								msg=msg+(msg.length()>0?"":"结束时间不得小于开始时间");
							}
							chart_start_time.setText(chart_end_time.getText());
						}
						if(msg.length()>0){
							Toast.makeText(StockInActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}

					//刷新数据
					StockInFragment fragment=(StockInFragment)list_fragment.get(viewPager.getCurrentItem());
					fragment.setSearchTime(chart_start_time.getText().toString(),chart_end_time.getText().toString());
					fragment.initData();
					chart_start_time.setTag(chart_start_time.getText());
					chart_end_time.setTag(chart_end_time.getText());

				}
			}
		});
		dateTimePicKDialog.show();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The fields show the selected page's range, and the tags are set to match. Picking the
		// same date again therefore does not reload.
		StockInFragment fragment=(StockInFragment)list_fragment.get(position);
		chart_start_time.setText(fragment.getSearchStartTime());
		chart_start_time.setTag(fragment.getSearchStartTime());
		chart_end_time.setText(fragment.getSearchEndTime());
		chart_end_time.setTag(fragment.getSearchEndTime());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
