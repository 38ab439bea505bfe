/*
 * Drives the start and end date fields in OrderStatActivity's header, with the month tab in view.
 * Setup reads the month rows once and then clears the list's adapter. After that, a non-null
 * adapter can only come from a new load. Each test picks dates through the date dialog and then
 * checks the shown dates, the fragment's search range, the toasts, and whether rows were fetched
 * again.
 */
package com.lorrabex.canteen.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.lorrabex.canteen.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The date fields of a report's header, on its month tab (the 1st to today).
 */
@RunWith(RobolectricTestRunner.class)
public class DateHeaderTest {
    private static final LocalDate MONTH_START = LocalDate.now().withDayOfMonth(1);
    private OrderStatActivity activity;
    private OrderStatFragment month;
    private OrderStatFragment lastMonth;

    @Before
    public void openMonthTab() throws Exception {
        activity = Screens.open(OrderStatActivity.class);
        // Selecting page 2 and idling the looper lets the month tab take over the header before it
        // is read.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        month = (OrderStatFragment) activity.list_fragment.get(2);
        lastMonth = (OrderStatFragment) activity.list_fragment.get(3);
        // The first load's rows are read before the adapter is cleared, so the tests below see a
        // new adapter only after a new request.
        Screens.rows(month.listview);
        month.listview.setAdapter(null);
        assertEquals(MONTH_START.toString(), activity.chart_start_time.getText().toString());
    }

    @Test
    public void aFutureDateIsPulledBackToTodayAndOnlyTheVisibleTabReloads() throws Exception {
        // Kept to show that a change made on the month tab leaves another tab's range alone.
        String lastMonthStart = lastMonth.getSearchStartTime();
        activity.chart_end_time.performClick();
        Screens.pick(LocalDate.now().plusYears(1), DialogInterface.BUTTON_POSITIVE);

        // A date a year ahead is replaced by today in the field, and a toast is shown.
        assertEquals(TestServer.TODAY, activity.chart_end_time.getText().toString());
        assertEquals("结束时间不得大于当前时间", ShadowToast.getTextOfLatestToast());
        // Two rows, today's and the total, show that the visible tab was loaded again.
        assertEquals(2, Screens.rows(month.listview).size());
        assertEquals(lastMonthStart, lastMonth.getSearchStartTime());
    }

    @Test
    public void aStartAfterTheEndBecomesTheEnd() throws Exception {
        String before = MONTH_START.minusDays(3).toString();
        activity.chart_end_time.performClick();
        // An end three days before the 1st falls before the start, so the start moves to that end
        // and the range becomes that single day.
        Screens.pick(MONTH_START.minusDays(3), DialogInterface.BUTTON_POSITIVE);

        assertEquals("结束时间不得小于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(before, activity.chart_start_time.getText().toString());
        assertEquals(before, month.getSearchStartTime());
        assertEquals(before, month.getSearchEndTime());
        // No movement is dated that day, so the month tab hides its table once the empty reply
        // arrives.
        TestServer.waitFor(() -> month.table_layout.getVisibility() == View.GONE);
    }

    @Test
    public void cancelOrAnUnchangedDateKeepsTheRangeWithoutReloading() throws Exception {
        activity.chart_start_time.performClick();
        // The negative button closes the dialog without applying the year-old date; the unchanged
        // 1st is then confirmed.
        Screens.pick(MONTH_START.plusYears(-1), DialogInterface.BUTTON_NEGATIVE);
        activity.chart_start_time.performClick();
        Screens.pick(MONTH_START, DialogInterface.BUTTON_POSITIVE);

        assertEquals(MONTH_START.toString(), activity.chart_start_time.getText().toString());
        assertEquals(MONTH_START.toString(), month.getSearchStartTime());
        // Waiting and idling gives any request these picks started time to return; the adapter
        // staying null shows that none was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(month.listview.getAdapter());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
