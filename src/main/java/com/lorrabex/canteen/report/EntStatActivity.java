/*
 * Shows the supplier statistics report as four tabbed EntStatFragment pages, one per preset range
 * (this week, last week, this month, last month), with a start and an end date field above them.
 * initData works out each tab's range and hands it to its fragment through setSearchTime. Swiping
 * copies the selected fragment's range back into the date fields. The fields can be changed with a
 * date picker, which checks the range and reloads only the current page, or through
 * SearchReportActivity, whose result reloads every page. Each field's tag holds the range last
 * applied, and the picker compares against it so an unchanged date causes no reload.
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

public class EntStatActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
    TextView tv_title;
    TextView chart_start_time;
    TextView chart_end_time;
    TabLayout tabLayout;
    ViewPager viewPager;
    List<Fragment> list_fragment;
    List<String> list_title;
    TabAdapter tabAdapter;
    ArrayList<SearchData> searchList;
    /**
     * The fields start with dates in this yyyy-MM-dd pattern, and initSearchTime parses the fields
     * back with it before comparing them.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//年-月-日

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stat);
        StatusUtil.setStatusColor(this);
        initView();
        initData();
    }
    private void initView(){
        tv_title = (TextView)findViewById(R.id.title);
        chart_start_time =(TextView)findViewById(R.id.chart_start_time);
        chart_end_time =(TextView)findViewById(R.id.chart_end_time);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    private void initData() {
        tv_title.setText("供应商统计报表");
        // The canteen id from the launching intent is stored in the application object, and
        // EntStatFragment reads it from there when it builds its request.
        MyApplication.getInstance().setCanteenId(getIntent().getStringExtra("canteenid"));
        Calendar calendar = Calendar.getInstance();
        // Weeks run Monday to Sunday whatever the locale, so this is the Monday of this week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String time = sdf.format(calendar.getTime());
        chart_start_time.setText(time);
        // The tag starts equal to the text, so picking the same date again causes no reload.
        chart_start_time.setTag(time);
        chart_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchTime(chart_start_time);
            }
        });
        // Six days after that Monday is the Sunday that ends the week, so this range covers seven
        // days.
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
        // The two search entries start with the this-week range; search() copies the fields into
        // them again before sending them.
        SearchData data1 = new SearchData("开始时间", SearchData.Type.Date,chart_start_time.getText().toString());
        searchList.add(data1);
        SearchData data2 = new SearchData("结束时间", SearchData.Type.Date,chart_end_time.getText().toString());
        searchList.add(data2);
        list_title = new ArrayList<>();
        list_fragment = new ArrayList<>();
        String[] tabs = {"本周", "上周", "本月", "上月"};
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // 分别计算本周、上周、本月、上月的查询时间
        for (int i = 0; i < tabs.length; i++) {
            list_title.add(tabs[i]);
            EntStatFragment fragment = new EntStatFragment();
            String stime,etime;
            // The first tab reuses the dates that were just put in the fields.
            if (i == 0){
                stime = chart_start_time.getText().toString();
                etime = chart_end_time.getText().toString();
            } else if (i == 1){
                Calendar c = Calendar.getInstance();
                // With Monday-first weeks SUNDAY ends this week, so a week before it ends last
                // week; the range is that Sunday and the six days before it.
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
                c.add(Calendar.DAY_OF_MONTH, -7);
                etime = sdf.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, -6);
                stime = sdf.format(c.getTime());
            } else if (i == 2){
                // 本月 runs from the first of the current month to today, so on the 15th it covers
                // the 1st to the 15th.
                Calendar c = Calendar.getInstance();
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                stime = sdf.format(c.getTime());
            } else {
                Calendar c = Calendar.getInstance();
                // Day 1 minus one day is the last day of the previous month, and setting day 1
                // again moves to that month's first day; on the 15th of March this gives 1 to 28
                // February, or 29 in a leap year.
                c.set(Calendar.DAY_OF_MONTH, 1);
               c.add(Calendar.DAY_OF_MONTH, -1);
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                stime = sdf.format(c.getTime());
            }
            // The range is stored before the fragment's view exists; onCreateView then calls
            // initData, which sends a request only when both times are set.
            fragment.setSearchTime(stime,etime);
            list_fragment.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(i)));
        }
        tabAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(tabAdapter);
        // A limit of 4 covers all four pages, so the pager keeps every fragment, and the range
        // stored in it, while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 1 brings back the edited search list, and its first two entries are
        // read as start and end; any other code changes nothing.
        if (resultCode == 1) {
            searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");
            chart_start_time.setText(searchList.get(0).getSelectedData());
            chart_end_time.setText(searchList.get(1).getSelectedData());
            // The tags record the applied range for the next pick's comparison.
            chart_start_time.setTag(chart_start_time.getText());
            chart_end_time.setTag(chart_end_time.getText());
            // Unlike a picker change, a search result moves every tab to the same range and
            // reloads each of them.
            for(Fragment fragment:list_fragment){
                if (fragment instanceof EntStatFragment) {
                    EntStatFragment entFragment = (EntStatFragment)fragment;
                    entFragment.setSearchTime(chart_start_time.getText().toString(),chart_end_time.getText().toString());
                    entFragment.initData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void back(View view){
        finish();
    }
    public void search(View view){

        // The intent that launched this screen is reused, so its extras, such as canteenid, go
        // along with the title and the search list.
        Intent intent = getIntent();
        intent.setClass(this, SearchReportActivity.class);
        intent.putExtra("title", "供应商统计报表查询");
        // The entries are synced with the fields first, so the search screen opens on the range
        // currently shown.
        searchList.get(0).setSelectedData(chart_start_time.getText().toString());
        searchList.get(1).setSelectedData(chart_end_time.getText().toString());
        intent.putExtra("data", searchList);
        startActivityForResult(intent, 0);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every page is an EntStatFragment, so the cast holds; copying its range into the texts
        // and tags ties the next pick's comparison to the selected tab.
        EntStatFragment fragment = (EntStatFragment)list_fragment.get(position);
        chart_start_time.setText(fragment.getSearchStartTime());
        chart_start_time.setTag(fragment.getSearchStartTime());
        chart_end_time.setText(fragment.getSearchEndTime());
        chart_end_time.setTag(fragment.getSearchEndTime());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 选择查询时间
     * @param view TextView
     */
    private void initSearchTime(final TextView view) {
        // If the field's text does not parse, the picker opens on the current time instead.
        Date date = new Date();
        try {
            date = sdf.parse(view.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, date.getTime(),"查询","取消");
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date, int which) {
                // The negative button only dismisses the dialog; any other button applies the
                // pick.
                boolean cancel = which == DialogInterface.BUTTON_NEGATIVE;
                if (cancel) {
                    dialog.dismiss();
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(date);
                    // Builds year-MM-dd by hand with zero padding; Calendar months start at 0, so
                    // month index 0 and day 5 give -01-05 after the year.
                    String time = c.get(Calendar.YEAR) + "-"
                            + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1):(c.get(Calendar.MONTH) + 1)) + "-"
                            + (c.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+c.get(Calendar.DAY_OF_MONTH):c.get(Calendar.DAY_OF_MONTH));

                    view.setText(time);
                    // 只有值发生变化时，才执行查询。
                    if (!view.getText().toString().equals(view.getTag().toString())) {

                        try {
                            //开始时间与结束时间的处理
                            String start_time = chart_start_time.getText().toString();
                            Date startdate = sdf.parse(start_time);
                            // The field not being edited is parsed and written back through sdf. A
                            // field that fails to parse jumps to the catch and skips the checks,
                            // but the reload below still runs with the texts as they are.
                            if (!cancel && view != chart_start_time)
                                chart_start_time.setText(sdf.format(startdate));

                            String end_time = chart_end_time.getText().toString();
                            Date enddate = sdf.parse(end_time);
                            if (!cancel && view != chart_end_time)
                                chart_end_time.setText(sdf.format(enddate));

                            startdate = sdf.parse(chart_start_time.getText().toString());
                            enddate = sdf.parse(chart_end_time.getText().toString());
                            // A date after now is clamped to today, and a start after the end is
                            // set to the end's text; the toast shows only the first message,
                            // because each later one is added only while msg is still empty.
                            Date d = new Date();
                            String msg = "";
                            if (startdate.getTime() > d.getTime()) {
                                msg = "开始时间不得大于当前时间";
                                chart_start_time.setText(sdf.format(d));
                            }
                            if (enddate.getTime() > d.getTime()) {
                                msg += msg.length() > 0 ? "" :
                                        "结束时间不得大于当前时间";
                                chart_end_time.setText(sdf.format(d));
                            }
                            if (startdate.getTime() > enddate.getTime()) {
                                if (view == chart_start_time)
                                    msg += msg.length() > 0 ? "" :
                                            "开始时间不得大于结束时间";
                                else
                                    msg += msg.length() > 0 ? "" :
                                            "结束时间不得小于开始时间";
                                chart_start_time.setText(chart_end_time.getText());
                            }
                            if (msg.length() > 0)
                                Toast.makeText(EntStatActivity.this,msg,Toast.LENGTH_SHORT).show();

                        }  catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only the page in view is reloaded; the other pages keep their own
                        // ranges, which onPageSelected shows when they are selected.
                        EntStatFragment fragment = (EntStatFragment)list_fragment.get(viewPager.getCurrentItem());
                        fragment.setSearchTime(chart_start_time.getText().toString(),chart_end_time.getText().toString());
                        fragment.initData();
                        // Recording the applied range in the tags lets the next pick of the same
                        // date be skipped.
                        chart_start_time.setTag(chart_start_time.getText());
                        chart_end_time.setTag(chart_end_time.getText());
                    }
                }

            }
        });
        dialog.show();
    }

}
