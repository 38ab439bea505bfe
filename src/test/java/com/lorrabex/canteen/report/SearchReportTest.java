/*
 * Drives the search screen through Screens: choosing start and end dates and a type, the toasts
 * that refuse a future date or a start after the end, backing out with a cancel, and sending the
 * chosen range back to the report. Before handing a result back, each test clears the tabs'
 * adapters, so Screens.rows waits for tables loaded again after the search instead of reading the
 * tables from the first load.
 */
package com.lorrabex.canteen.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lorrabex.canteen.R;
import com.lorrabex.canteen.TestServer;
import com.lorrabex.canteen.report.base.SearchData;
import com.lorrabex.canteen.report.helper.SearchReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search screen that a report's search control opens, and what it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchReportTest {
    /**
     * The first day of the current month, computed once when the class loads, in the yyyy-MM-dd
     * form that LocalDate.toString gives. This is also the form the screen's values are compared
     * in.
     */
    private static final String MONTH_START = LocalDate.now().withDayOfMonth(1).toString();

    /**
     * Reads each criterion row's SearchData selected value in list order: start date, end date,
     * then type, which match positions 0, 1 and 2 of tapCriterion.
     */
    private static List<String> shown(SearchReportActivity screen) {
        ListView list = screen.findViewById(R.id.listview);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(((SearchData) list.getAdapter().getItem(i)).getSelectedData());
        }
        return values;
    }

    @Test
    public void searchedRangeAndTypeReloadEveryTab() throws Exception {
        ProductBuyActivity report = Screens.open(ProductBuyActivity.class);
        SearchReportActivity screen = Screens.openSearch(report);
        // Position 0 raises the start date dialog, 1 the end date dialog and 2 the type list.
        Screens.tapCriterion(screen, 0);
        Screens.pick(LocalDate.parse(MONTH_START), DialogInterface.BUTTON_POSITIVE);
        Screens.tapCriterion(screen, 1);
        Screens.pick(LocalDate.now(), DialogInterface.BUTTON_POSITIVE);
        Screens.tapCriterion(screen, 2);
        // The type choices appear as a list in the latest dialog. Tapping position 1 yields the
        // third value asserted below.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        types.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(MONTH_START, TestServer.TODAY, "按分类统计"), shown(screen));

        // Clearing every tab's adapter makes Screens.rows below wait until each tab has reloaded
        // with the searched range.
        for (Fragment f : report.list_fragment) {
            ((ProductBuyFragment) f).listview.setAdapter(null);
        }
        Screens.returnSearch(report, screen);
        // The report's own start-time label also shows the searched start.
        assertEquals(MONTH_START, report.chart_start_time.getText().toString());
        for (Fragment f : report.list_fragment) {
            ProductBuyFragment tab = (ProductBuyFragment) f;
            assertEquals(MONTH_START, tab.getSearchStartTime());
            List<List<String>> rows = Screens.rows(tab.listview);
            // The first two row names come from TestServer's data. The third is the total row, the
            // label that ChartUtil.calcTotal appends, as ChartUtilTest shows.
            assertEquals(Arrays.asList("odd", "even", "合计"), Arrays.asList(rows.get(0).get(0), rows.get(1).get(0), rows.get(2).get(0)));
        }
    }

    @Test
    public void datesAreCheckedAgainstTodayAndEachOther() throws Exception {
        SearchReportActivity screen = Screens.openSearch(Screens.open(OrderStatActivity.class));
        // The shown end date is kept, to prove that the rejected future end date leaves it
        // unchanged.
        String end = shown(screen).get(1);
        // One year ahead is later than today, so both the start check and the end check refuse it.
        LocalDate next = LocalDate.now().plusYears(1);
        Screens.tapCriterion(screen, 0);
        Screens.pick(next, DialogInterface.BUTTON_POSITIVE);
        assertEquals("开始时间不得大于当前时间", ShadowToast.getTextOfLatestToast());
        Screens.tapCriterion(screen, 1);
        Screens.pick(next, DialogInterface.BUTTON_POSITIVE);
        assertEquals("结束时间不得大于当前时间", ShadowToast.getTextOfLatestToast());
        assertEquals(end, shown(screen).get(1));

        // Trace of the block: start 2020-01-10 is accepted, end 2020-01-05 is refused for being
        // before the start, end 2020-01-20 is accepted, and start 2020-01-25 is refused for being
        // after the end. That leaves 10 and 20, and the type still shows its default.
        Screens.tapCriterion(screen, 0);
        Screens.pick(LocalDate.of(2020, 1, 10), DialogInterface.BUTTON_POSITIVE);
        Screens.tapCriterion(screen, 1);
        Screens.pick(LocalDate.of(2020, 1, 5), DialogInterface.BUTTON_POSITIVE);
        assertEquals("结束时间不得小于开始时间", ShadowToast.getTextOfLatestToast());
        Screens.tapCriterion(screen, 1);
        Screens.pick(LocalDate.of(2020, 1, 20), DialogInterface.BUTTON_POSITIVE);
        Screens.tapCriterion(screen, 0);
        Screens.pick(LocalDate.of(2020, 1, 25), DialogInterface.BUTTON_POSITIVE);
        assertEquals("开始时间不得大于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("2020-01-10", "2020-01-20", "按天"), shown(screen));

        // Backing out finishes the screen with RESULT_CANCELED, so nothing is handed back to the
        // report.
        screen.back(null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void stockInAndStockOutHandTheSearchedRangeToEveryTab() throws Exception {
        // Both reports are opened before either search. Each one then gets its own search screen,
        // round trip and set of tables.
        for (FragmentActivity report : new FragmentActivity[]{Screens.open(StockInActivity.class), Screens.open(StockOutActivity.class)}) {
            SearchReportActivity screen = Screens.openSearch(report);
            Screens.tapCriterion(screen, 0);
            // Only the start is set, to today. The end stays at what the screen showed.
            Screens.pick(LocalDate.now(), DialogInterface.BUTTON_POSITIVE);
            List<ListView> tables = new ArrayList<>();
            for (Fragment tab : report.getSupportFragmentManager().getFragments()) {
                ListView table = tab.getView().findViewById(R.id.listview);
                // Clearing the adapters here lets Screens.rows wait for each tab's reload after
                // the result arrives.
                table.setAdapter(null);
                tables.add(table);
            }
            Screens.returnSearch(report, screen);
            // Last week's and last month's tabs hold today's rows only with the searched range.
            assertEquals(4, tables.size());
            // With the start set to today, each tab's first row must begin with TestServer's today
            // value.
            for (ListView table : tables) {
                assertEquals(TestServer.TODAY, Screens.rows(table).get(0).get(0));
            }
        }
    }
}
