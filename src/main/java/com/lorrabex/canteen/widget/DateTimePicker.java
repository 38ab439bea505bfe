/*
 * Builds a date chooser from three NumberPickers for year, month and day, all backed by one
 * Calendar, mDate. Each spinner shows text labels, but its value is a zero-based index. The year
 * index is the year minus mFirstYear, the month index equals Calendar.MONTH, and the day index is
 * the day of month minus one. Year and month changes are added to mDate, and the day spinner's
 * range is then cut to the new month's length; day changes set the day directly. After each change
 * the listener receives the year, a 1-based month and the day.
 */
package com.lorrabex.canteen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.lorrabex.canteen.R;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout {

    /**
     * Only one listener is kept, so a later set call replaces the earlier one.
     */
    private OnDateTimeChangedListener mOnDateTimeChangedListener;
    /**
     * There are 102 labels starting at mFirstYear, so years 1949 through 2050. The year index is
     * year - 1949, so 2024 is index 75.
     */
    private String[] mYearDisplayValues = new String[102];
    private String[] mMonthDisplayValues = new String[12];
    /**
     * Holds a label for every possible day; updateDayControl narrows which of them can be reached.
     */
    private String[] mDayDisplayValues = new String[31];
    private int mFirstYear = 1949;
    /***** Date Area ****/
    private final NumberPicker mYearSpinner;
    private final NumberPicker mMonthSpinner;
    private final NumberPicker mDaySpinner;

    /**
     * Adding the year difference lets Calendar keep the day valid, so 29 February moved one year
     * on becomes 28 February. The new month length then sets the day spinner's last index to
     * maxDaypos - 1.
     */
    private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            mDate.add(Calendar.YEAR, newVal - oldVal);
            int maxDaypos = getDaysOfMonth(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH) + 1);
            mDaySpinner.setMinValue(0);
            // When the day of month is above the spinner's current highest index, both the spinner
            // and mDate move to the month's last day.
            if (mDaySpinner.getMaxValue() < mDate.get(Calendar.DAY_OF_MONTH)) {
                mDaySpinner.setValue(maxDaypos - 1);
                mDate.set(Calendar.DAY_OF_MONTH, maxDaypos);
            }
            mDaySpinner.setMaxValue(maxDaypos - 1);
            onDateTimeChanged();
        }
    };

    private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The month index maps onto Calendar.MONTH, since both are zero-based; index 0 shows
            // 1月. Like the year, the change is added, which keeps the day within the new month:
            // 31 January becomes 28 or 29 February, not March.
            mDate.add(Calendar.MONTH, newVal - oldVal);
            int maxDaypos = getDaysOfMonth(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH) + 1);
            mDaySpinner.setMinValue(0);
            if (mDaySpinner.getMaxValue() < mDate.get(Calendar.DAY_OF_MONTH)) {
                mDaySpinner.setValue(maxDaypos - 1);
                mDate.set(Calendar.DAY_OF_MONTH, maxDaypos);
            }
            mDaySpinner.setMaxValue(maxDaypos - 1);
            onDateTimeChanged();
        }
    };
    private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Index 0 is the 1st, so index 14 sets day 15.
            mDate.set(Calendar.DAY_OF_MONTH, newVal + 1);
            onDateTimeChanged();
        }
    };

    private Calendar mDate;

    /**
     * The year and month spinners are filled before the day spinner, because the day spinner needs
     * mDate's year and 1-based month to know how many days to offer. Each listener is attached
     * after its spinner's first value is set.
     */
    @SuppressLint("NewApi")
    public DateTimePicker(Context context, long date) {
        super(context);
        mDate = Calendar.getInstance();
        mDate.setTimeInMillis(date);
        inflate(context, R.layout.datedialog, this);
        mYearSpinner = (NumberPicker) findViewById(R.id.np_year);
        // Blocking descendant focus keeps the NumberPicker's inner text field from taking focus.
        mYearSpinner.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        updateYearControl();
        mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

        mMonthSpinner = (NumberPicker) findViewById(R.id.np_month);
        mMonthSpinner.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        updateMonthControl();
        mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

        mDaySpinner = (NumberPicker) findViewById(R.id.np_day);
        mDaySpinner.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        updateDayControl(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH) + 1);
        mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);

    }

    @SuppressLint("NewApi")
    private void updateYearControl() {
        for (int i = 0; i < mYearDisplayValues.length; i++) {
            mYearDisplayValues[i] = (mFirstYear + i) + "年";
        }
        mYearSpinner.setDisplayedValues(mYearDisplayValues);
        mYearSpinner.setMinValue(0);
        mYearSpinner.setMaxValue(mYearDisplayValues.length - 1);
        // mDate's year must lie between 1949 and 2050 for this index to fall inside 0 to 101.
        mYearSpinner.setValue(mDate.get(Calendar.YEAR) - mFirstYear);
    }

    @SuppressLint("NewApi")
    private void updateMonthControl() {
        for (int i = 0; i < mMonthDisplayValues.length; i++) {
            mMonthDisplayValues[i] = (i + 1) + "月";
        }
        mMonthSpinner.setDisplayedValues(mMonthDisplayValues);
        mMonthSpinner.setMinValue(0);
        mMonthSpinner.setMaxValue(mMonthDisplayValues.length - 1);
        mMonthSpinner.setValue(mDate.get(Calendar.MONTH));
    }

    @SuppressLint("NewApi")
    private void updateDayControl(int year, int month) {
        int maxDaypos = getDaysOfMonth(year, month);
        for (int i = 0; i < mDayDisplayValues.length; i++) {
            mDayDisplayValues[i] = (i + 1) + "日";
        }
        mDaySpinner.setDisplayedValues(mDayDisplayValues);
        mDaySpinner.setMinValue(0);
        // Only the first maxDaypos labels can be reached. February of a common year gives 28, so
        // the indices run from 0 to 27.
        mDaySpinner.setMaxValue(maxDaypos - 1);
        mDaySpinner.setValue(mDate.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        mOnDateTimeChangedListener = callback;
    }

    private void onDateTimeChanged() {
        if (mOnDateTimeChangedListener != null) {
            // Calendar.MONTH is zero-based, so one is added and listeners receive a month from 1
            // to 12.
            mOnDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR),
                    mDate.get(Calendar.MONTH) + 1, mDate.get(Calendar.DAY_OF_MONTH));
        }
    }

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int month, int day);
    }

    /**
     * Gregorian rule: 2024 and 2000 are leap years, and 1900 is not.
     */
    public static boolean isLeapYear(int y) {
        return (y % 4 == 0 && y % 100 != 0) || (y % 400 == 0);
    }

    /**
     * Expects a 1-based month, as every caller here passes it. Months 1, 3, 5, 7, 8, 10 and 12
     * give 31, and months 4, 6, 9 and 11 give 30. The values 0 and 13 also give 31. Every other
     * value, 2 included, falls to the February rule, so (2023, 2) gives 28 and (2024, 2) gives 29.
     */
    public static int getDaysOfMonth(int y, int m) {
        int days = 28;
        switch (m) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
            case 13:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            default:
                days = isLeapYear(y) ? 29 : 28;
                break;
        }
        return days;
    }

    /**
     * DateTimePickerDialog.setButton calls these with View visibility constants, choosing by the
     * button text.
     */
    @SuppressLint("NewApi")
    public void showDayView(int visibility) {
        mDaySpinner.setVisibility(visibility);
    }

    public void showYearView(int visibility) {
        mYearSpinner.setVisibility(visibility);
    }
}
