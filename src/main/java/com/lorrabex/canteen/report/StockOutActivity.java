/*
 * Shows a stock-out report as four tabs (this week, last week, this month, last month), each a
 * StockOutFragment holding its own start and end date. The header's two date fields mirror the
 * range of the selected tab: onPageSelected copies a fragment's range into them, while picking a
 * date in the dialog validates the pair and reloads only the current fragment. The search screen
 * returns a new range through onActivityResult, which pushes it into all four fragments. Each
 * field's tag stores the last applied value, so a pick that changes nothing triggers no reload.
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
 * 出库报表
 */
public class StockOutActivity extends FragmentActivity implements ViewPager.OnPageChangeListener
{

    TextView tv_title;
    TextView chart_start_time, chart_end_time;
    /**
     * One shared yyyy-MM-dd format for display text, tags and parsing, so text and tag stay
     * comparable as strings.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Index 0 is the start date and index 1 the end date; search() and onActivityResult rely on
     * that order.
     */
    ArrayList<SearchData> searchList;
    List<Fragment> list_fragment;
    List<String> list_title;
    TabLayout tabLayout;
    ViewPager viewPager;
    TabAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stat);
        StatusUtil.setStatusColor(this);
        initView();
        initData();
    }

    private void initView()
    {
        tv_title = (TextView) findViewById(R.id.title);
        chart_start_time = (TextView) findViewById(R.id.chart_start_time);
        chart_end_time = (TextView) findViewById(R.id.chart_end_time);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
    }

    private void initData()
    {
        tv_title.setText("出库报表");

        // The canteen id from the launching intent is stored on the application singleton before
        // any fragment is built.
        MyApplication.getInstance().setCanteenId(getIntent().getStringExtra("canteenid"));

        //设置默认查询时间
        Calendar calendar = Calendar.getInstance();
        // Weeks run Monday to Sunday whatever the locale, so this is the Monday of this week.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Invoked on a Wednesday the 10th, this yields Monday the 8th.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String time = sdf.format(calendar.getTime());
        chart_start_time.setText(time);
        // The tag starts equal to the text, so reopening the picker and keeping the same day
        // causes no reload.
        chart_start_time.setTag(time);
        chart_start_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                initSearchTime(chart_start_time);
            }
        });

        // Monday plus 6 days is the Sunday closing the same week, e.g. the 8th becomes the 14th.
        calendar.add(Calendar.DATE, 6);
        time = sdf.format(calendar.getTime());
        chart_end_time.setText(time);
        chart_end_time.setTag(time);
        chart_end_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                initSearchTime(chart_end_time);
            }
        });

        searchList = new ArrayList<>();
        SearchData start = new SearchData("开始时间", SearchData.Type.Date, chart_start_time.getText().toString());
        searchList.add(start);
        SearchData end = new SearchData("结束时间", SearchData.Type.Date, chart_end_time.getText().toString());
        searchList.add(end);

        // A limit of 4 covers more than the three pages beside the current one, so none of the
        // four fragments is dropped when switching tabs.
        viewPager.setOffscreenPageLimit(4);
        this.list_title = new ArrayList<>();
        this.list_fragment = new ArrayList<>();
        String array[] = { "本周", "上周", "本月", "上月" };
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Each tab gets a fresh fragment with its range set before the adapter sees it; tab titles
        // and fragments share indexes.
        for (int i = 0; i < array.length; ++i)
        {
            this.list_title.add(array[i]);
            StockOutFragment stockOutFragment = new StockOutFragment();
            String stime = null;
            String etime = null;
            if (i == 0)
            {
                stime = chart_start_time.getText().toString();
                etime = chart_end_time.getText().toString();
            }
            else if (i == 1)
            {
                Calendar c = Calendar.getInstance();
                // With Monday-first weeks SUNDAY ends this week, so a week before it ends last
                // week. The start is then 6 days before that Sunday.
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                c.add(Calendar.DAY_OF_MONTH, -7);
                etime = sdf.format(c.getTime());
                // Going back 6 more days from last Sunday lands on last Monday.
                c.add(Calendar.DAY_OF_MONTH, -6);
                stime = sdf.format(c.getTime());
            }
            else if (i == 2)
            {
                // This month runs from day 1 up to today, not to the month's last day.
                Calendar c = Calendar.getInstance();
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                stime = sdf.format(c.getTime());
            }
            else
            {
                Calendar c = Calendar.getInstance();
                // Day 1 minus one day is the last day of the previous month (from the 1st of
                // March, the last day of February); resetting to day 1 then gives that month's
                // start.
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                stime = sdf.format(c.getTime());
            }
            stockOutFragment.setSearchTime(stime, etime);
            this.list_fragment.add(stockOutFragment);
            this.tabLayout.addTab(this.tabLayout.newTab().setText(this.list_title.get(i)));
        }
        tabAdapter = new TabAdapter(getSupportFragmentManager(), this.list_fragment, this.list_title);
        this.viewPager.setAdapter(tabAdapter);
        this.viewPager.addOnPageChangeListener(this);

        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 1 applies a new range; any other result leaves the fields and fragments
        // unchanged.
        if (1 == resultCode)
        {
            // The search screen sends back the same list it was given, still start first and end
            // second.
            searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");
            chart_start_time.setText(searchList.get(0).getSelectedData());
            chart_end_time.setText(searchList.get(1).getSelectedData());
            // The tags record the applied range for the next pick's comparison.
            chart_start_time.setTag(chart_start_time.getText());
            chart_end_time.setTag(chart_end_time.getText());
            // Unlike a date pick, a search result reloads every tab, so all four show the searched
            // range until a tab is reselected or edited again.
            for (Fragment fragment : list_fragment)
            {
                if (fragment instanceof StockOutFragment)
                {
                    StockOutFragment of = (StockOutFragment) fragment;
                    of.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
                    of.initData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void back(View v)
    {
        finish();
    }

    /**
     * The activity's own intent is reused, so the extras it arrived with, such as canteenid,
     * travel to the search screen too.
     */
    public void search(View v)
    {
        Intent intent = getIntent();
        intent.setClass(this, SearchReportActivity.class);
        intent.putExtra("title", "出库报表查询");
        // The list is refreshed from the header first, so the search screen opens on the range
        // currently shown.
        searchList.get(0).setSelectedData(chart_start_time.getText().toString());
        searchList.get(1).setSelectedData(chart_end_time.getText().toString());
        intent.putExtra("data", searchList);
        startActivityForResult(intent, 0);
    }

    private void initSearchTime(final TextView textview)
    {
        // If the field's text fails to parse, the dialog opens on the current time instead.
        Date date = new Date();
        try
        {
            date = sdf.parse(textview.getText().toString());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        DateTimePickerDialog dtp = new DateTimePickerDialog(this, date.getTime(), "查询", "取消");
        dtp.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
        {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date, int which)
            {
                // The negative button only closes the dialog; any other button applies the picked
                // day.
                boolean isCancel = (AlertDialog.BUTTON_NEGATIVE == which);
                if (isCancel)
                {
                    dialog.dismiss();
                }
                else
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date);
                    // Builds the same yyyy-MM-dd form as sdf by padding month and day, e.g. month
                    // index 2 and day 5 give "03" and "05".
                    String time = calendar.get(Calendar.YEAR) + "-"
                            + (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : (calendar.get(Calendar.MONTH) + 1)) + "-"
                            + (calendar.get(Calendar.DATE) < 10 ? "0" + calendar.get(Calendar.DATE) : calendar.get(Calendar.DATE));
                    textview.setText(time);
                    // The tag holds the last applied value; an unchanged pick skips validation and
                    // reload.
                    if (!textview.getText().toString().equals(textview.getTag().toString()))
                    {
                        try
                        {
                            Date startdate, enddate;
                            String msg = "";

                            String start_time = chart_start_time.getText().toString();
                            // Each field is parsed and written back through sdf, so both texts end
                            // in canonical form before the checks.
                            startdate = sdf.parse(start_time);
                            if (!isCancel && textview != chart_start_time) chart_start_time.setText(sdf.format(startdate));

                            String end_time = chart_end_time.getText().toString();
                            enddate = sdf.parse(end_time);
                            if (!isCancel && textview != chart_end_time) chart_end_time.setText(sdf.format(enddate));

                            startdate = sdf.parse(chart_start_time.getText().toString());
                            enddate = sdf.parse(chart_end_time.getText().toString());

                            Date d = new Date();
                            // Dates parse to midnight, so today's date passes this check; any
                            // later day is clamped to today.
                            if (startdate.getTime() > d.getTime())
                            {
                                msg = "开始时间不得大于当前时间";
                                chart_start_time.setText(sdf.format(d));
                            }
                            if (enddate.getTime() > d.getTime())
                            {
                                // Only the first message found is kept, so at most one warning is
                                // shown.
                                msg += (msg.length() > 0 ? "" : "结束时间不得大于当前时间");
                                chart_end_time.setText(sdf.format(d));
                            }

                            // An inverted range is repaired by moving the start onto the end; the
                            // message names whichever field was edited.
                            if (startdate.getTime() > enddate.getTime())
                            {
                                if (textview == chart_start_time)
                                {
                                    msg += (msg.length() > 0 ? "" : "开始时间不得大于结束时间");
                                }
                                else
                                {
                                    msg += (msg.length() > 0 ? "" : "结束时间不得小于开始时间");
                                }
                                chart_start_time.setText(chart_end_time.getText());
                            }

                            if (msg.length() > 0)
                            {
                                Toast.makeText(StockOutActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (ParseException ex)
                        {
                            ex.printStackTrace();
                        }
                        //实时查询 显示最新数据
                        StockOutFragment fragment = (StockOutFragment) list_fragment.get(viewPager.getCurrentItem());
                        // Only the visible tab is reloaded; the other fragments keep their own
                        // ranges.
                        fragment.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
                        fragment.initData();
                        // Recording the applied values here makes the next pick compare against
                        // the validated range, not the raw pick.
                        chart_start_time.setTag(chart_start_time.getText());
                        chart_end_time.setTag(chart_end_time.getText());
                    }
                }
            }
        });
        dtp.show();
    }

    //******************************Tab控件*****************************************//

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Switching tabs shows that tab's own range and resets the tags to it, so later picks
        // compare against this tab.
        StockOutFragment fragment = (StockOutFragment) this.list_fragment.get(position);
        chart_start_time.setText(fragment.getSearchStartTime());
        chart_start_time.setTag(fragment.getSearchStartTime());
        chart_end_time.setText(fragment.getSearchEndTime());
        chart_end_time.setTag(fragment.getSearchEndTime());
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
