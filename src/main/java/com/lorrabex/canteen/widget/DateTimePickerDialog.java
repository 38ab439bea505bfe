/*
 * Shows a DateTimePicker inside an AlertDialog and reports the date when either button is pressed.
 * The picker's change callback copies year, month and day into the dialog's own Calendar, mDate,
 * which starts at the date passed in. onClick then passes mDate's milliseconds and the pressed
 * button to the OnDateTimeSetListener. The first button's text also decides which spinners are
 * visible.
 */
package com.lorrabex.canteen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {

    /**
     * Only year, month and day are ever overwritten, so the time of day from the constructor's
     * date stays in the reported milliseconds.
     */
    private Calendar mDate = Calendar.getInstance();

    private OnDateTimeSetListener mOnDateTimeSetListener;
    private DateTimePicker mDateTimePicker;

    public DateTimePickerDialog(Context context, long date, String btnText1, String btnText2) {
        super(context);
        mDateTimePicker = new DateTimePicker(context, date);
        setView(mDateTimePicker);
        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            public void onDateTimeChanged(DateTimePicker view, int year,
                                          int month, int day) {
                mDate.set(Calendar.YEAR, year);
                // The picker reports a 1-based month, so one is subtracted for Calendar.MONTH.
                mDate.set(Calendar.MONTH, month - 1);
                mDate.set(Calendar.DAY_OF_MONTH, day);
            }
        });

        // mDateTimePicker must already exist here because the overridden setButton changes its
        // spinners. A null text falls back to a default label.
        setButton(null == btnText1 ? "设置日期" : btnText1, this);
        setButton2(null == btnText2 ? "设置月份" : btnText2, this);
        mDate.setTimeInMillis(date);
        setCanceledOnTouchOutside(true);
    }

    private void updateTitle(long date) {
        setTitle(DateUtils.formatDateTime(this.getContext(), date, DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    /**
     * Fires for both buttons. which is the DialogInterface button constant, passed on so callers
     * can tell confirm from cancel.
     */
    public void onClick(DialogInterface dialog, int which) {
        Log.i("DateTimePickerDialog", "DateTimePickerDialog:"+which);
        if (mOnDateTimeSetListener != null) {
            mOnDateTimeSetListener.OnDateTimeSet(this, mDate
                    .getTimeInMillis(),which);
        }
    }

    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date, int whichButton);
    }

    @Override
    @Deprecated
    public void setButton(CharSequence text, OnClickListener listener) {
        // Text equal to 取消 or containing 月 hides the day spinner, and 设置时间 hides the year spinner.
        // Anything else, such as 确定 or the default 设置日期, shows both.
        if(text != null && "取消".equals(text.toString()) || text.toString().contains("月")){
            mDateTimePicker.showDayView(View.GONE);
            mDateTimePicker.showYearView(View.VISIBLE);
        } else if (text != null && "设置时间".equals(text.toString())) {
            mDateTimePicker.showYearView(View.GONE);
            mDateTimePicker.showDayView(View.VISIBLE);
        } else {
            mDateTimePicker.showYearView(View.VISIBLE);
            mDateTimePicker.showDayView(View.VISIBLE);
        }
        super.setButton(text, listener);
    }

    @Override
    @Deprecated
    public void setButton2(CharSequence text, OnClickListener listener) {
        // Unlike setButton, the second button's text does not change which spinners are shown.
        super.setButton2(text, listener);
    }
}
