/*
 * Shows an order statistics report as four swipeable tabs, each an OrderStatFragment holding its
 * own date range: this week, last week, this month and last month, all starting with daily
 * grouping. Two date fields above the pager show the range of the selected tab. Their tags hold
 * the range last applied, so a date pick reloads data only when it really changes a value. Picking
 * a date checks the range and reloads only the current tab. The search screen's result applies one
 * range and grouping to every tab and reloads them all. initView must run before initData, which
 * uses the views it finds.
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

public class OrderStatActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    TabAdapter tabAdapter;
    List<Fragment> list_fragment;
    List<String> list_title;
    /**
     * Search criteria sent to and returned from the search screen; the code reads them by index: 0
     * start date, 1 end date, 2 grouping type.
     */
    ArrayList<SearchData> searchList;
    TextView tv_title;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Both show dates as yyyy-MM-dd and keep the last applied value as their tag.
     */
    TextView chart_start_time,chart_end_time;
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
        tv_title =  ((TextView)findViewById(R.id.title));
        chart_start_time =  ((TextView)findViewById(R.id.chart_start_time));
        chart_end_time =  ((TextView)findViewById(R.id.chart_end_time));
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    private void initData() {
        tv_title.setText("订单统计报表");
        // Stored in the application object, where each fragment reads it when building its
        // request.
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


        // Monday plus six days is this week's Sunday, the end of the default range.
        calendar.add(Calendar.DAY_OF_MONTH,6);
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
        SearchData startTime = new SearchData("开始时间", SearchData.Type.Date,chart_start_time.getText().toString());
        searchList.add(startTime);
        SearchData endTime = new SearchData("结束时间", SearchData.Type.Date,chart_end_time.getText().toString());
        searchList.add(endTime);
        // Grouping choice with labels shown to the user and parallel values sent to the server;
        // position 0 is preselected, so daily grouping is the default.
        SearchData dayTime = new SearchData("统计类型", SearchData.Type.Select,"按天",0,new String[]{"按天","按周","按月"},new String[]{"day","week","month"});
        searchList.add(dayTime);

        list_title = new ArrayList<>();
        list_fragment = new ArrayList<>();
        String[] titles = {"本周", "上周", "本月", "上月"};
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < titles.length; i++) {
            list_title.add(titles[i]);
            OrderStatFragment fragment = new OrderStatFragment();
            String stime,etime;
            // Tab 0 reuses the range already put into the date fields.
            if(i == 0) {
                stime = chart_start_time.getText().toString();
                etime = chart_end_time.getText().toString();
            }else if(i == 1) {
                Calendar c = Calendar.getInstance();
                // With Monday-first weeks SUNDAY ends this week, so a week before it ends last
                // week; the start is six days earlier, so the span is seven days ending on a Sunday.
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
                c.add(Calendar.DAY_OF_MONTH,-7);
                etime = sdf.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH,-6);
                stime = sdf.format(c.getTime());
            }else if(i == 2) {
                // This month runs from its first day through today.
                Calendar c = Calendar.getInstance();
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH,1);
                stime = sdf.format(c.getTime());
            }else {
                // Last month: day 1 of this month minus one day is the previous month's last day,
                // whether that month has 28, 29, 30 or 31 days; setting day 1 again then moves to
                // that month's first day.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH,1);
                c.add(Calendar.DAY_OF_MONTH,-1);
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH,1);
                stime = sdf.format(c.getTime());
            }
            // Only the range and grouping are stored here; the fragment makes its first request
            // when its view is created.
            fragment.setSearchTime(stime,etime);
            fragment.setSearchType(searchList.get(2).getDataValueArray()[0]);
            list_fragment.add(fragment);

            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(i)));
        }

        tabAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(tabAdapter);
        // With four pages a limit of 4 keeps every page's view and loaded data alive when it is
        // swiped away.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);

        // Ties tab selection to the pager, so tapping a tab switches pages and swiping moves the
        // tab indicator.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 from the search screen carries new criteria; any other result leaves
        // everything as it was.
        if (resultCode == 1) {
            // The returned list replaces the old one, so the chosen grouping position is kept for
            // the next search.
            searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");
            chart_start_time.setText(searchList.get(0).getSelectedData());
            chart_end_time.setText(searchList.get(1).getSelectedData());
            // The tags record the applied range for the next pick's comparison.
            chart_start_time.setTag(chart_start_time.getText());
            chart_end_time.setTag(chart_end_time.getText());
            // Unlike a date pick, this gives the same range and grouping to every tab and reloads
            // each one.
            for(Fragment fragment : list_fragment) {
                if(fragment instanceof OrderStatFragment) {
                    OrderStatFragment of = (OrderStatFragment)fragment;
                    int position = searchList.get(2).getPosition();
                    String[] datas = searchList.get(2).getDataValueArray();
                    of.setSearchTime(chart_start_time.getText().toString(),chart_end_time.getText().toString());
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
    public void search(View view) {
        // Reuses the launching intent, so its extras, such as the canteen id, travel along; only
        // the target class changes.
        Intent intent = getIntent();
        intent.setClass(this, SearchReportActivity.class);
        intent.putExtra("title","订单统计报表查询");
        // Copies the shown dates into the criteria so the search screen opens with the current
        // tab's range.
        searchList.get(0).setSelectedData(chart_start_time.getText().toString());
        searchList.get(1).setSelectedData(chart_end_time.getText().toString());
        intent.putExtra("data",searchList);
        // The answer arrives in onActivityResult.
        startActivityForResult(intent,0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page is an OrderStatFragment, so the cast holds. The fields and tags take this
        // page's own range, so the next pick is compared against it.
        OrderStatFragment fragment = (OrderStatFragment)list_fragment.get(position);
        chart_start_time.setText(fragment.getSearchStartTime());
        chart_start_time.setTag(fragment.getSearchStartTime());
        chart_end_time.setText(fragment.getSearchEndTime());
        chart_end_time.setTag(fragment.getSearchEndTime());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * 设置搜索时间，选择完时间后自动刷新当前页的统计数据
     */
    private void initSearchTime(final TextView textview) {
        // Opens the picker at the field's current date; if the text cannot be parsed, the picker
        // starts at the current time.
        Date date = new Date();
        try {
            date = sdf.parse(textview.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, date.getTime(), "查询", "取消");
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener(){

            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date, int which) {
                boolean flag = false;
                if (which == DialogInterface.BUTTON_NEGATIVE) {//取消
                    flag = true;
                }
                if (flag) {
                    dialog.dismiss();
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(date);
                    // Builds yyyy-MM-dd with a zero-padded month and day, the same shape sdf
                    // produces, so the text can be compared with the tag; e.g. month index 2 and
                    // day 5 give "-03-05".
                    String time = c.get(Calendar.YEAR) + "-" + ((c.get(Calendar.MONTH)+1)<10?"0"+(c.get(Calendar.MONTH)+1):(c.get(Calendar.MONTH)+1)) + "-" + (c.get(Calendar.DAY_OF_MONTH) <10 ? "0"+c.get(Calendar.DAY_OF_MONTH):c.get(Calendar.DAY_OF_MONTH) );

                    textview.setText(time);
                    // Picking the date already applied does nothing: no check and no reload.
                    if(!textview.getText().toString().equals(textview.getTag().toString())) {
                        try {
                            String start_time = chart_start_time.getText().toString();
                            Date startdate = sdf.parse(start_time);
                            // The other field is parsed and formatted back into yyyy-MM-dd; the
                            // edited field keeps the picked text.
                            if (!flag && textview != chart_start_time){
                                chart_start_time.setText(sdf.format(startdate));
                            }
                            String end_time = chart_end_time.getText().toString();
                            Date enddate = sdf.parse(end_time);
                            if (!flag && textview != chart_end_time)
                                chart_end_time.setText( sdf.format(enddate));

                            // Parsed once here, before the clamps below, so the start-after-end
                            // test compares the dates as picked, not as clamped.
                            startdate = sdf.parse(chart_start_time.getText().toString());
                            enddate = sdf.parse(chart_end_time.getText().toString());

                            Date d = new Date();
                            String msg = "";
                            // A parsed date is midnight, so only days after today exceed the
                            // current time; today itself passes.
                            if(startdate.getTime()>d.getTime()) {
                                msg = "开始时间不得大于当前时间";
                                chart_start_time.setText(sdf.format(d));
                            }
                            if(enddate.getTime()>d.getTime()) {
                                // Only the first problem found is reported; later messages are
                                // added only while msg is still empty.
                                msg += msg.length() > 0 ? "":"结束时间不得大于当前时间";
                                chart_end_time.setText(sdf.format(d));
                            }
                            // When start is after end, start takes the end field's current text,
                            // which may already be clamped to today; e.g. start on the 10th with
                            // end picked as the 5th makes start the 5th.
                            if(startdate.getTime()>enddate.getTime()) {
                                if(textview == chart_start_time) {
                                    msg += msg.length() > 0 ? "":"开始时间不得大于结束时间";
                                }else {
                                    msg += msg.length() > 0 ? "":"结束时间不得小于开始时间";
                                }
                                chart_start_time.setText(chart_end_time.getText());
                            }
                            if(msg.length()>0) {
                                Toast.makeText(OrderStatActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only the current tab is reloaded, even when a ParseException skipped the
                        // checks; the other tabs keep their own ranges.
                        OrderStatFragment fragment = (OrderStatFragment) list_fragment.get(viewPager.getCurrentItem());
                        fragment.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
                        fragment.initData();

                        // The tags now record the applied range, so picking the same date again is
                        // ignored.
                        chart_start_time.setTag(chart_start_time.getText());
                        chart_end_time.setTag(chart_end_time.getText());
                    }
                }
            }});
        dialog.show();
    }

}
