/*
 * Checks DateTimePicker's days-per-month helper against the Gregorian leap rules. It also checks
 * that moving the month picker from January 31 to February clamps the day to February's last day
 * and reports the clamped date through the change listener.
 */
package com.lorrabex.canteen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import com.lorrabex.canteen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    @Test
    public void daysPerMonthFollowTheGregorianLeapYears() {
        // Months are passed 1-based here, 1 for January and 12 for December.
        assertEquals(31, DateTimePicker.getDaysOfMonth(2023, 1));
        assertEquals(28, DateTimePicker.getDaysOfMonth(2023, 2));
        assertEquals(29, DateTimePicker.getDaysOfMonth(2024, 2));
        // 1900 is divisible by 100 but not by 400, so it has no February 29. 2000 is divisible by
        // 400, so it does.
        assertEquals(28, DateTimePicker.getDaysOfMonth(1900, 2));
        assertEquals(29, DateTimePicker.getDaysOfMonth(2000, 2));
        assertEquals(30, DateTimePicker.getDaysOfMonth(2024, 4));
        assertEquals(30, DateTimePicker.getDaysOfMonth(2024, 11));
        assertEquals(31, DateTimePicker.getDaysOfMonth(2024, 12));
    }

    @Test
    public void aShorterMonthKeepsTheDayInsideIt() {
        // GregorianCalendar months are 0-based, so 0 here is January.
        long january31 = new GregorianCalendar(2026, 0, 31).getTimeInMillis();
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication(), january31);
        final List<Integer> date = new ArrayList<>();
        picker.setOnDateTimeChangedListener((view, year, month, day) -> {
            date.clear();
            date.addAll(Arrays.asList(year, month, day));
        });
        NumberPicker month = picker.findViewById(R.id.np_month);
        // Month picker value 1 is February. setValue does not notify the listener, so the listener
        // is called by hand.
        month.setValue(1);
        shadowOf(month).getOnValueChangeListener().onValueChange(month, 0, 1);
        // The listener reports a 1-based month, so February 2026 comes out as 2 with its last day,
        // 28.
        assertEquals(Arrays.asList(2026, 2, 28), date);
        // The day picker holds the day minus one, so 27 is the 28th. Screens.pick uses the same
        // offset.
        assertEquals(27, ((NumberPicker) picker.findViewById(R.id.np_day)).getValue());
    }
}
