/*
 * Hosts a stock count difference report with two StockDiffFragment tabs: one for the current month
 * up to today and one for the whole previous month. Both tabs start with the first statistic type.
 * The start and end TextViews hold the visible range, and each one's tag holds the last applied
 * value. A date picked on either field is clamped to today and to the start-before-end order. Only
 * the current tab is then reloaded. The search button opens SearchReportActivity with searchList,
 * and a result with code 1 applies the returned range and type to every tab and reloads them.
 * Changing page copies that tab's range back into both fields.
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
 * 描述：食堂盘点差异统计报表
 */
public class StockDiffActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    TextView tv_title;
    TextView chart_start_time;
    TextView chart_end_time;
    TabLayout tabLayout;
    ViewPager viewPager;

    TabAdapter tabAdapter;

    /**
     * Indexed like the ViewPager pages and list_title; onPageSelected and the date picker cast
     * entries to StockDiffFragment by position.
     */
    List<Fragment> list_fragment;

    /**
     * Entries 0 and 1 are the start and end dates and entry 2 is the statistic type; later code
     * reads them by these indexes.
     */
    ArrayList<SearchData> searchList;

    /**
     * The same yyyy-MM-dd pattern is used to format and parse both fields, so the picker's output
     * and the parser have to match it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    List<String> list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_stat);
        StatusUtil.setStatusColor(this);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) this.findViewById(R.id.title);
        chart_start_time = (TextView) this.findViewById(R.id.chart_start_time);
        chart_end_time = (TextView) this.findViewById(R.id.chart_end_time);
        tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
    }

    private void initData() {
        tv_title.setText("盘点差异报表");
        // The canteen id from the launching intent is stored in the application object, where the
        // fragments' requests read it.
        MyApplication.getInstance().setCanteenId(getIntent().getStringExtra("canteenid"));
        Calendar calendar = Calendar.getInstance();
        String time = sdf.format(calendar.getTime());
        chart_end_time.setText(time);
        chart_end_time.setTag(time);
        chart_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchTime(chart_end_time);
            }
        });
        // The same calendar is moved back to day 1 of the current month, so the first tab runs
        // from the first of the month to today.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        time = sdf.format(calendar.getTime());
        chart_start_time.setText(time);
        chart_start_time.setTag(time);
        chart_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchTime(chart_start_time);
            }

        });

        searchList = new ArrayList<>();
        SearchData startTime = new SearchData("开始时间", SearchData.Type.Date, chart_start_time.getText().toString());
        searchList.add(startTime);
        SearchData endTime = new SearchData("结束时间", SearchData.Type.Date, chart_end_time.getText().toString());
        searchList.add(endTime);
        // The display names and the values sent to the server are parallel arrays, with position 0
        // selected at first.
        SearchData dayTime = new SearchData("统计类型", SearchData.Type.Select, "按商品统计", 0, new String[]{"按商品统计", "按分类统计"}, new String[]{"good", "goodtype"});
        searchList.add(dayTime);

        list_title = new ArrayList<>();
        list_fragment = new ArrayList<>();
        String[] str_name = {"本月", "上月"};

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < str_name.length; i++) {
            list_title.add(str_name[i]);
            StockDiffFragment fragment = new StockDiffFragment();
            String stime, etime;
            if (i == 0) {
                stime = chart_start_time.getText().toString();
                etime = chart_end_time.getText().toString();
            } else {
                // Setting day 1 and subtracting one day gives the last day of the previous month,
                // and setting day 1 again then gives that month's first day.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.DAY_OF_MONTH, -1);
                etime = sdf.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                stime = sdf.format(c.getTime());
            }
            fragment.setSearchTime(stime, etime);
            // Both tabs start with the first value of the type entry, whatever its stored
            // position.
            fragment.setSearchType(searchList.get(2).getDataValueArray()[0]);
            list_fragment.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(i)));
        }
        tabAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(tabAdapter);
        // A limit of 4 covers both pages, so neither fragment is dropped while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 counts as an applied search; any other result leaves fields and tabs
        // unchanged.
        if (resultCode == 1) {
            searchList = (ArrayList<SearchData>) data.getSerializableExtra("data");
            chart_start_time.setText(searchList.get(0).getSelectedData());
            chart_end_time.setText(searchList.get(1).getSelectedData());
            // The tags record the applied range for the next pick's comparison.
            chart_start_time.setTag(chart_start_time.getText());
            chart_end_time.setTag(chart_end_time.getText());
            for (Fragment fragment : list_fragment) {
                if (fragment instanceof StockDiffFragment) {
                    StockDiffFragment of = (StockDiffFragment) fragment;
                    int position = searchList.get(2).getPosition();
                    String[] datas = searchList.get(2).getDataValueArray();
                    of.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
                    // The selected position picks the matching server value from the type entry's
                    // value array.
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
        // Reuses the launching intent, so its existing extras, such as canteenid, go along to the
        // search screen next to title and data.
        Intent intent = getIntent();
        intent.setClass(this, SearchReportActivity.class);
        intent.putExtra("title", "盘点差异报表查询");
        // The fields are copied into searchList first, so the search screen opens with any range
        // chosen through the pickers.
        searchList.get(0).setSelectedData(chart_start_time.getText().toString());
        searchList.get(1).setSelectedData(chart_end_time.getText().toString());
        intent.putExtra("data", searchList);
        startActivityForResult(intent, 0);
    }


    /**
     * 初始化查询时间
     */
    private void initSearchTime(final TextView textview) {
        Date date = new Date();
        try {
            // If the field cannot be parsed, the dialog opens at the current time.
            date = sdf.parse(textview.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, date.getTime(), "查询", "取消");
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date, int button) {
                boolean isNegative = false;
                // -2 is DialogInterface.BUTTON_NEGATIVE, the cancel button, which closes the
                // dialog without changing anything.
                if (button == -2) {
                    isNegative = true;
                }
                if (isNegative) {
                    dialog.dismiss();
                    return;
                } else {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(date);
                    // Calendar months start at 0, so one is added, and month and day are padded to
                    // two digits to match sdf. For example, month index 2 and day 7 give "-03-07".
                    String time = c.get(Calendar.YEAR) + "-" + ((c.get(Calendar.MONTH) + 1 < 10) ? ("0" + (c.get(Calendar.MONTH) + 1)) : (c.get(Calendar.MONTH) + 1)) + "-"
                            + ((c.get(Calendar.DAY_OF_MONTH) < 10) ? "0" + c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.DAY_OF_MONTH));
                    textview.setText(time);
                    // If the pick equals the value last applied, nothing is checked or reloaded.
                    if (!textview.getText().toString().equals(textview.getTag().toString())) {
                        try {
                            String start_time = chart_start_time.getText().toString();
                            Date startdate = sdf.parse(start_time);
                            if (!isNegative && textview != chart_start_time) {
                                chart_start_time.setText(sdf.format(startdate));
                            }

                            String end_time = chart_end_time.getText().toString();
                            Date enddate = sdf.parse(end_time);
                            if (!isNegative && textview != chart_end_time) {
                                chart_end_time.setText(sdf.format(enddate));
                            }
                            startdate = sdf.parse((chart_start_time.getText().toString()));
                            enddate = sdf.parse((chart_end_time.getText().toString()));
                            Date d = new Date();
                            String msg = "";
                            // A start later than now is reset to today. Only the first message
                            // found is kept, because each later one is added only when msg is
                            // still empty.
                            if (startdate.getTime() > d.getTime()) {
                                msg = "开始时间不得大于当前时间";
                                chart_start_time.setText(sdf.format(d));
                            }
                            if (enddate.getTime() > d.getTime()) {
                                msg += (msg.length() > 0 ? "" : "结束时间不得大于当前时间");
                                chart_end_time.setText(sdf.format(d));
                            }
                            // This check uses the dates parsed before clamping. When start is
                            // after end, start is set to end's current text, so the range becomes
                            // a single day.
                            if (startdate.getTime() > enddate.getTime()) {
                                if (textview == chart_start_time) {
                                    msg += (msg.length() > 0 ? "" : "开始时间不得大于结束时间");
                                } else {
                                    msg += (msg.length() > 0 ? "" : "结束时间不得小于开始时间");
                                }
                                chart_start_time.setText(chart_end_time.getText());
                            }

                            if (msg.length() > 0) {
                                Toast.makeText(StockDiffActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }

                    // Only the tab on screen gets the new range; the other tab keeps its own until
                    // a search result or its own pick changes it.
                    StockDiffFragment fragment = (StockDiffFragment) list_fragment.get(viewPager.getCurrentItem());
                    fragment.setSearchTime(chart_start_time.getText().toString(), chart_end_time.getText().toString());
                    fragment.initData();
                    // The tags are updated only after the reload, so the next pick is compared
                    // with the range just applied.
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
    public void onPageSelected(int position) {
        // Each tab keeps its own range, so the fields and their tags follow the selected tab and
        // the next pick is compared with that tab's values.
        StockDiffFragment fragment = (StockDiffFragment) list_fragment.get(position);
        chart_start_time.setText(fragment.getSearchStartTime());
        chart_start_time.setTag(fragment.getSearchStartTime());
        chart_end_time.setText(fragment.getSearchEndTime());
        chart_end_time.setTag(fragment.getSearchEndTime());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
