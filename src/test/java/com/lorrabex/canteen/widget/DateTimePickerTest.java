package com.lorrabex.canteen.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimePickerTest {

    @Test
    public void daysPerMonthFollowTheGregorianLeapYears() {
        assertEquals(31, DateTimePicker.getDaysOfMonth(2023, 1));
        assertEquals(28, DateTimePicker.getDaysOfMonth(2023, 2));
        assertEquals(29, DateTimePicker.getDaysOfMonth(2024, 2));
        assertEquals(28, DateTimePicker.getDaysOfMonth(1900, 2));
        assertEquals(29, DateTimePicker.getDaysOfMonth(2000, 2));
        assertEquals(30, DateTimePicker.getDaysOfMonth(2024, 4));
        assertEquals(30, DateTimePicker.getDaysOfMonth(2024, 11));
        assertEquals(31, DateTimePicker.getDaysOfMonth(2024, 12));
    }
}
