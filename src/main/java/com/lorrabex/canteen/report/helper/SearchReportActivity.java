/*
 * Lets the user edit a list of search conditions and hands the edited list back to the caller. The
 * title and an ArrayList of SearchData arrive as intent extras, and each item is shown as a row
 * with its title and selected value. Tapping a Date item opens a date picker and tapping a Select
 * item opens an option list; both write the choice into the same SearchData object and refresh the
 * rows. search() puts the list back on the launching intent and finishes with result code 1, while
 * back() finishes without setting a result.
 */
package com.lorrabex.canteen.report.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrabex.canteen.R;
import com.lorrabex.canteen.report.base.SearchData;
import com.lorrabex.canteen.util.ArrayUtil;
import com.lorrabex.canteen.util.DateUtil;
import com.lorrabex.canteen.util.StatusUtil;
import com.lorrabex.canteen.widget.DateTimePickerDialog;
import com.lorrabex.canteen.widget.SelectWhiteDialog;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchReportActivity extends Activity {

    /**
     * These keys are used both to read the caller's extras and to build the result, so the caller
     * reads the edited list under "data".
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_Data = "data";
    private GoogleApiClient client;
    TextView titleTv;
    TextView searchTv;
    ListView searchListView;
    Context mContext;
    ArrayList<SearchData> datalist;
    SearchAdapter searchAdapter;
    SelectWhiteDialog selectDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_report);
        StatusUtil.setStatusColor(this);
        mContext = this;
        // initView must run first because initData writes the title and the rows into the views it
        // finds.
        initView();
        initData();
    }

    private void initView() {
        searchTv = (TextView) findViewById(R.id.search);
        titleTv = (TextView) findViewById(R.id.title);
        searchListView = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_TITLE);
        titleTv.setText(title);
        searchTv.setVisibility(View.INVISIBLE);
        // The cast is unchecked. If the extra is missing, datalist stays null and fillData sets no
        // adapter, so no rows appear.
        datalist = (ArrayList<SearchData>) intent.getSerializableExtra(INTENT_Data);
        fillData();
    }

    private void fillData() {
        if(datalist != null) {
            // The adapter holds the same list object as datalist, so the edits made through
            // getItem are what search() returns.
            searchAdapter = new SearchAdapter(datalist, this);
            searchListView.setAdapter(searchAdapter);
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only Date and Select items react to taps. Other types do nothing, and a null
                    // type would throw at this enum switch.
                    switch (searchAdapter.getItem(i).getDataType()){
                        case Date:
                            showDateDialog(i);
                            break;
                        case Select:
                            showSelectDailog(i);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Seeds the picker from the item's current yyyy-MM-dd text and checks the pick before storing
     * it. Positions 0 and 1 are treated as the start and end of a range. Each one must pass
     * DateUtil.compareDate against the current date, and the pair must also pass in (start, end)
     * order. If a check fails, a toast is shown and the stored value stays as it was. Other
     * positions are stored without checks.
     */
    public void showDateDialog( final int position) {
        Date d = DateUtil.parseDate(searchAdapter.getItem(position).getSelectedData(), "yyyy-MM-dd");
        DateTimePickerDialog dialog = new DateTimePickerDialog(this, d.getTime(), "确定", "取消");
        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date, int whichButton) {
                // The negative button is the one labelled 取消 here, and it closes the dialog
                // without changing anything.
                boolean isCancel = whichButton == AlertDialog.BUTTON_NEGATIVE ? true : false;
                if (isCancel) {
                    dialog.dismiss();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(date);
                    if(position == 0) {
                        if (!DateUtil.compareDate(calendar.getTime(), new Date())) {
                            Toast.makeText(mContext, "开始时间不得大于当前时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Editing the start date reads the end date from index 1, so the list must
                        // hold a parsable yyyy-MM-dd value there.
                        Date end = DateUtil.parseDate(searchAdapter.getItem(1).getSelectedData(), "yyyy-MM-dd");
                        if (!DateUtil.compareDate( calendar.getTime(),end)) {
                            Toast.makeText(mContext, "开始时间不得大于结束时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if(position == 1){
                        if (!DateUtil.compareDate(calendar.getTime(), new Date())) {
                            Toast.makeText(mContext, "结束时间不得大于当前时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Date start = DateUtil.parseDate(searchAdapter.getItem(0).getSelectedData(), "yyyy-MM-dd");
                        if (!DateUtil.compareDate(start,calendar.getTime())) {
                            Toast.makeText(mContext, "结束时间不得小于开始时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The pick is stored in the same yyyy-MM-dd form that the dialog parses, so
                    // the next opening starts from this date.
                    searchAdapter.getItem(position).setSelectedData(DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd"));
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a new dialog on each call and keeps it in selectDialog so the item listener can
     * dismiss it. The tapped index position1 selects both the name stored from getDataNameArray
     * and the position stored beside it.
     */
    public void showSelectDailog( final int position){
        selectDialog = new SelectWhiteDialog(this);
        selectDialog.setTitle(null);
        selectDialog.showDialog(ArrayUtil.arrayToList(searchAdapter.getItem(position).getDataNameArray()), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id1) {
                searchAdapter.getItem(position).setSelectedData(searchAdapter.getItem(position).getDataNameArray()[position1]);
                searchAdapter.getItem(position).setPosition(position1);
                searchAdapter.notifyDataSetChanged();
                selectDialog.dismiss();
            }
        });
    }

    /**
     * Result code 1 is not RESULT_OK, so the caller must compare against 1 before it reads the
     * edited list.
     */
    public void search(View v){
        getIntent().putExtra(INTENT_Data,datalist);
        setResult(1,getIntent());
        finish();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Item ids are simply positions.
     */
    public class  SearchAdapter extends BaseAdapter {

        List<SearchData> list;
        Context context;
        public SearchAdapter( List<SearchData> list,Context context){
            super();
            this.list = list;
            this.context = context;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public SearchData getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row reuses the TextViews cached in its tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view =  View.inflate(context, R.layout.activity_search_report_item, null);
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                viewHolder.result = (TextView) view.findViewById(R.id.result);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.title.setText(getItem(i).getTitle());
            viewHolder.result.setText(getItem(i).getSelectedData());
            return view;
        }

        class ViewHolder {
            public TextView title,result;
        }
    }
}
