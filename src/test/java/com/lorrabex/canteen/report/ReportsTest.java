/*
 * Opens each report activity through Screens against TestServer's movements. All of those are
 * dated today, so the month tab, or StockDiff's first tab, holds every row. The tests compare
 * rows, totals, pie slices and legend percentages with sums worked out from TestServer's
 * movements. They switch the stock reports between document and product views and check the week
 * ranges in a Monday-first locale. They also show that replies arriving after a report was left,
 * or failing because the server is down, add no rows.
 */
package com.lorrabex.canteen.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.lorrabex.canteen.R;
import com.lorrabex.canteen.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Each report screen as the web page opens it, with the rows of today's movements that its tab
 * in view or its month tab asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private static final String MONTH_START = LocalDate.now().withDayOfMonth(1).toString();

    /**
     * Reads every tab title in strip order.
     */
    private static List<String> tabs(android.support.design.widget.TabLayout tabLayout) {
        String[] titles = new String[tabLayout.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabLayout.getTabAt(i).getText().toString();
        }
        return Arrays.asList(titles);
    }

    @Test
    public void orderStatistics() throws Exception {
        OrderStatActivity activity = Screens.open(OrderStatActivity.class);
        // Index 2 is this month, so list_fragment.get(2) is the tab whose range holds today.
        assertEquals(Arrays.asList("本周", "上周", "本月", "上月"), tabs(activity.tabLayout));
        OrderStatFragment month = (OrderStatFragment) activity.list_fragment.get(2);
        assertEquals(MONTH_START, month.getSearchStartTime());
        assertEquals(TestServer.TODAY, month.getSearchEndTime());

        List<List<String>> rows = Screens.rows(month.listview);
        // The amounts are 78 ordered × 10 = 780, 0.5 returned × 10 = 5, and 780 − 5 = 775 net.
        // With every movement on one day, the total row repeats them.
        assertEquals(Arrays.asList(TestServer.TODAY, "12", "1", "12", "1", "780", "5", "775"), rows.get(0));
        assertEquals(Arrays.asList("合计", "12", "1", "12", "1", "780", "5", "775"), rows.get(1));
        assertEquals(2, rows.size());
        // One point per day, so only today. The ordered amount is in the first data set and the
        // returned amount in the second.
        LineData line = month.lineChart.getData();
        assertEquals(Arrays.asList(TestServer.TODAY), line.getXVals());
        assertEquals(780f, line.getDataSets().get(0).getYVals().get(0).getVal(), 0.001f);
        assertEquals(5f, line.getDataSets().get(1).getYVals().get(0).getVal(), 0.001f);
    }

    @Test
    public void productPurchaseShowsTenSlicesWithTheRestInTheTenth() throws Exception {
        ProductBuyActivity activity = Screens.open(ProductBuyActivity.class);
        ProductBuyFragment month = (ProductBuyFragment) activity.list_fragment.get(2);
        List<List<String>> rows = Screens.rows(month.listview);
        // Twelve goods plus the total row.
        assertEquals(13, rows.size());
        // G1: 12 ordered and 0.5 returned, so 120 − 5 = 115 net.
        assertEquals(Arrays.asList("G1", "1", "1", "12", "0.5", "120", "5", "115"), rows.get(0));
        assertEquals(Arrays.asList("合计", "12", "1", "78", "0.5", "780", "5", "775"), rows.get(12));

        PieData pie = month.pieChart.getData();
        List<Entry> slices = pie.getDataSet().getYVals();
        assertEquals(10, slices.size());
        // Slices hold net amounts, and slice 0 is G1's 115 out of 775 in all.
        assertEquals(115f, slices.get(0).getVal(), 0.001f);
        // G10, G11 and G12: 30 + 20 + 10.
        assertEquals(60f, slices.get(9).getVal(), 0.001f);
        List<String> legend = Screens.legend(month.chartlegend_layout);
        assertEquals(pie.getXVals(), legend);
        // 115 / 775 = 14.84%.
        assertEquals("G1  14.84%", legend.get(0));
        // The nine named labels add to 14.84 + 14.19 + 12.90 + 11.61 + 10.32 + 9.03 + 7.74 + 6.45
        // + 5.16 = 92.24. That leaves 7.76 for the tenth, although 60 / 775 is 7.74.
        assertEquals("其他  7.76%", legend.get(9));
        // The ten legend entries sit in five child views of the layout.
        assertEquals(5, month.chartlegend_layout.getChildCount());
    }

    @Test
    public void supplierTenthSliceSumsRowsNineToTheEnd() throws Exception {
        EntStatActivity activity = Screens.open(EntStatActivity.class);
        EntStatFragment month = (EntStatFragment) activity.list_fragment.get(2);
        List<List<String>> rows = Screens.rows(month.listview);
        // S1 supplies only G1, so its row has G1's figures without the two quantity columns.
        assertEquals(Arrays.asList("S1", "1", "1", "120", "5", "115"), rows.get(0));
        assertEquals(Arrays.asList("合计", "12", "1", "780", "5", "775"), rows.get(12));

        List<Entry> slices = month.pieChart.getData().getDataSet().getYVals();
        assertEquals(10, slices.size());
        // S10, S11 and S12: 30 + 20 + 10; row 9 (S10) is part of it, and the slice is 其他.
        assertEquals(60f, slices.get(9).getVal(), 0.001f);
        // Same rounding as the goods legend: the tenth label is 100 − 92.24.
        assertEquals("其他  7.76%", Screens.legend(month.chartlegend_layout).get(9));
    }

    @Test
    public void stockDifferenceOfTenRowsLabelsTheTenthOther() throws Exception {
        StockDiffActivity activity = Screens.open(StockDiffActivity.class);
        // This report has only month and last month, so the month tab is index 0.
        assertEquals(Arrays.asList("本月", "上月"), tabs(activity.tabLayout));
        StockDiffFragment month = (StockDiffFragment) activity.list_fragment.get(0);
        List<List<String>> rows = Screens.rows(month.listview);
        // G1 was counted in 10 (PR1) and out 0.5 (PC1), leaving 9.5. Only G1 to G10 have counts,
        // so the total is row 10 and reads 55 − 0.5 = 54.5.
        assertEquals(Arrays.asList("G1", "1", "1", "10", "0.5", "9.5"), rows.get(0));
        assertEquals(Arrays.asList("合计", "10", "1", "55", "0.5", "54.5"), rows.get(10));

        List<Entry> slices = month.pieChart.getData().getDataSet().getYVals();
        assertEquals(10, slices.size());
        // Row 9 alone (G10: 1).
        assertEquals(1f, slices.get(9).getVal(), 0.001f);
        List<String> legend = Screens.legend(month.chartlegend_layout);
        // 9.5 / 54.5 = 17.43%. The first nine labels add to 98.15, so the tenth reads 1.85,
        // although 1 / 54.5 is 1.83.
        assertEquals("G1  17.43%", legend.get(0));
        // 其他 takes what makes the ten labels add up to 100.
        assertEquals("其他  1.85%", legend.get(9));
    }

    @Test
    public void stockInSwitchesFromDocumentsToProductLinesWithUnits() throws Exception {
        StockInActivity activity = Screens.open(StockInActivity.class);
        StockInFragment month = (StockInFragment) activity.list_fragment.get(2);
        List<List<String>> rows = Screens.rows(month.listview);
        // 133 is all the quantity brought in today: 78 from DH lines plus 55 from PR lines.
        assertEquals(Arrays.asList(TestServer.TODAY, "12", "10", "12", "133"), rows.get(0));
        assertEquals(Arrays.asList("合计", "12", "10", "12", "133"), rows.get(1));
        // The document/product switch is shown above the table.
        assertEquals(View.VISIBLE, month.tableTopLayout.getVisibility());

        // Cleared so that the rows read next can only come from the product reply.
        month.listview.setAdapter(null);
        month.tableTopLayout.findViewById(R.id.radio_product).performClick();
        rows = Screens.rows(month.listview);
        // One product line for each DH movement (12) and each PR movement (10).
        assertEquals(22, rows.size());
        assertEquals(Arrays.asList("商品名称", "规格", "类型", "订单号", "下单日期", "数量"),
                Screens.cells((ViewGroup) month.view.findViewById(R.id.table_layout)));
        // Quantity is shown with its unit appended: 12 and kg give 12kg.
        assertEquals(Arrays.asList("G1", "box", "采购入库", "DH1", TestServer.TODAY + " 09:00:00", "12kg"), rows.get(0));
        assertEquals(Arrays.asList("G1", "box", "盘点入库", "PR1", TestServer.TODAY + " 09:00:00", "10kg"), rows.get(1));
    }

    @Test
    public void aLateReplyForTheOtherRadioLeavesTheTableAlone() throws Exception {
        for (Class<? extends FragmentActivity> report : Arrays.asList(StockInActivity.class, StockOutActivity.class)) {
            // Fragment 2 of the fragment manager is the month tab in both report classes, so they
            // share one path.
            View month = Screens.open(report).getSupportFragmentManager().getFragments().get(2).getView();
            ListView listview = month.findViewById(R.id.listview);
            List<List<String>> documents = Screens.rows(listview);
            // Two quick switches leave replies for both views in flight.
            month.findViewById(R.id.radio_product).performClick();
            month.findViewById(R.id.radio_indent).performClick();
            // The sleep lets both replies arrive before the looper is stepped.
            Thread.sleep(500);
            // In whichever order the two replies come, no product lines show under the document columns.
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // The first row is checked after each task runs, so a wrong row cannot show even
                // briefly, not just at the end.
                shadowOf(Looper.getMainLooper()).runOneTask();
                assertEquals(documents.get(0), Screens.cells((ViewGroup) listview.getAdapter().getView(0, null, listview)));
            }
            // Once everything has run, the document rows are back unchanged.
            assertEquals(documents, Screens.rows(listview));
        }
    }

    @Test
    public void stockOutSwitchesFromDocumentsToProductLines() throws Exception {
        StockOutActivity activity = Screens.open(StockOutActivity.class);
        StockOutFragment month = (StockOutFragment) activity.list_fragment.get(2);
        List<List<String>> rows = Screens.rows(month.listview);
        // All four outgoing documents, TH1, PC1, LY1 and XH1, fall on today.
        assertEquals(Arrays.asList(TestServer.TODAY, "1", "1", "1", "1"), rows.get(0));

        month.listview.setAdapter(null);
        month.tableTopLayout.findViewById(R.id.radio_product).performClick();
        rows = Screens.rows(month.listview);
        // One product line for each of TH1, PC1, LY1 and XH1.
        assertEquals(4, rows.size());
        assertEquals(Arrays.asList("G1", "box", "领用出库", "LY1", TestServer.TODAY + " 09:00:00", "4kg"), rows.get(2));
    }

    private static final List<Class<? extends FragmentActivity>> WEEK_REPORTS = Arrays.asList(OrderStatActivity.class,
            ProductBuyActivity.class, EntStatActivity.class, StockInActivity.class, StockOutActivity.class);

    @Test
    public void theWeekTabsRunMondayToSundayInAMondayFirstLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.UK starts weeks on Monday. The JVM-wide default is restored in finally so later
        // tests keep their own.
        Locale.setDefault(Locale.UK);
        try {
            TestServer.start();
            // with(MONDAY) moves to the Monday of the current ISO week, which is today or earlier.
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            // This week runs from Monday to Monday + 6, even when that Sunday is still ahead; last
            // week is the seven days before it.
            List<String> weeks = Arrays.asList(monday.toString(), monday.plusDays(6).toString(),
                    monday.minusDays(7).toString(), monday.minusDays(1).toString());
            for (Class<? extends FragmentActivity> report : WEEK_REPORTS) {
                // Built directly with the canteenid extra that the report reads.
                FragmentActivity activity = Robolectric.buildActivity(report, new Intent().putExtra("canteenid", TestServer.CANTEEN)).setup().get();
                TextView start = activity.findViewById(R.id.chart_start_time);
                TextView end = activity.findViewById(R.id.chart_end_time);
                List<String> shown = new ArrayList<>(Arrays.asList(start.getText().toString(), end.getText().toString()));
                ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
                // Page 1 is last week, and selecting it rewrites the same two header fields.
                shown.addAll(Arrays.asList(start.getText().toString(), end.getText().toString()));
                // The report's name labels any failure.
                assertEquals(report.getSimpleName(), weeks, shown);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aReportLeftBeforeItsRowsArriveDropsThem() throws Exception {
        TestServer.start();
        List<Class<? extends FragmentActivity>> reports = new ArrayList<>(WEEK_REPORTS);
        // StockDiff has no week tabs, but it is included in the left-early check.
        reports.add(StockDiffActivity.class);
        for (Class<? extends FragmentActivity> report : reports) {
            Intent intent = new Intent().putExtra("canteenid", TestServer.CANTEEN);
            // Destroyed right after setup, before any reply to its first requests can return.
            Robolectric.buildActivity(report, intent).setup().pause().stop().destroy();
        }
        Thread.sleep(500);
        // Idling now delivers those replies to the destroyed screens; the test passes if nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReportWhoseServerIsDownShowsNoRows() throws Exception {
        TestServer.start();
        // Stopped at once, so canteen.server names a port with nothing listening.
        TestServer.stop();
        try {
            Intent intent = new Intent().putExtra("canteenid", TestServer.CANTEEN);
            OrderStatActivity activity = Robolectric.buildActivity(OrderStatActivity.class, intent).setup().get();
            // Gives the failed requests time to finish before their callbacks run.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.list_fragment) {
                // Every tab is checked, not only the visible one.
                assertNull(((OrderStatFragment) f).listview.getAdapter());
            }
        } finally {
            // Restarted on the same port so later tests in this JVM find the server again.
            TestServer.start();
        }
    }
}
