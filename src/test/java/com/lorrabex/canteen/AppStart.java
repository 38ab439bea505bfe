/*
 * Runs the whole app by hand under Robolectric. It starts the server, points the app at it,
 * launches MainActivity and has ReportHelper open a report from it. The report activity is then
 * built from the intent MainActivity started, so it receives the same extras the app gave it. If
 * start and end are set, that range is applied through the report's search screen before anything
 * is printed. It then prints the header, the tab strip, the table header, any legend and the rows
 * of the page in view.
 */
package com.lorrabex.canteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrabex.canteen.report.Screens;
import com.lorrabex.canteen.report.helper.ReportHelper;
import com.lorrabex.canteen.report.helper.SearchReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import reportserver.ReportServer;

/**
 * The start (not part of the test run): launches the app as its launcher does, against the report
 * server replacement started with a movements file, opens a report as the web page does and prints
 * what its tab in view shows. Properties: report (type, default 0), canteen (default 1001),
 * movements (default stubs/report-server/moves.csv), start and end (yyyy-MM-dd, searched first).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reports. A relative
        // movements path is resolved against the working directory.
        ReportServer server = new ReportServer(0, Paths.get(System.getProperty("movements", "stubs/report-server/moves.csv")));
        // As with TestServer, the property must be in place before UrlApi is first loaded, so it
        // is set before any activity is built.
        System.setProperty("canteen.server", "http://127.0.0.1:" + server.getPort());
        // An ACTION_MAIN intent in the launcher category, as a home screen sends it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, post-create, resume and visible, so MainActivity's start-up
        // work has happened before a report is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        new ReportHelper(main).openReport(System.getProperty("report", "0"), System.getProperty("canteen", "1001"));
        // openReport is checked by the intent it makes MainActivity start, not by any return
        // value.
        Intent opened = shadowOf(main).getNextStartedActivity();
        // No started activity means the report was not opened. The latest toast, or null if none
        // was shown, is printed as the outcome.
        if (opened == null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
            return;
        }
        // The screen class comes from the intent's component name, so any report type works.
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
        Activity report = Robolectric.buildActivity(screen, opened).setup().get();
        // Both properties are needed; with only one, the report keeps its own range.
        // LocalDate.parse expects yyyy-MM-dd and throws DateTimeParseException otherwise.
        if (System.getProperty("start") != null && System.getProperty("end") != null) {
            search(report, LocalDate.parse(System.getProperty("start")), LocalDate.parse(System.getProperty("end")));
        }

        // Printed after any search, so the date fields show the range actually applied.
        System.out.println(text(report.findViewById(R.id.title)) + "  " + text(report.findViewById(R.id.chart_start_time))
                + " ~ " + text(report.findViewById(R.id.chart_end_time)));
        TabLayout tabs = report.findViewById(R.id.tabLayout);
        ViewPager pager = report.findViewById(R.id.viewPager);
        StringBuilder titles = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The page in view is bracketed: with tabs A, B and C and page 1 in view, the line
            // reads "tabs:  A  [B]  C".
            titles.append(i == pager.getCurrentItem() ? "  [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println(titles);
        // The fragment the adapter gives for the current page is the one whose view holds the
        // list, legend and table header.
        View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        List<List<String>> rows = Screens.rows((ListView) tab.findViewById(R.id.listview));
        LinearLayout legend = tab.findViewById(R.id.chartlegend_layout);
        // findViewById returns null on tabs without a legend layout, so only chart tabs print a
        // legend line.
        if (legend != null) {
            System.out.println("legend: " + String.join(" | ", Screens.legend(legend)));
        }
        // The header cells print before the rows so each column lines up by position.
        System.out.println(String.join(" | ", Screens.cells((ViewGroup) tab.findViewById(R.id.table_layout))));
        for (List<String> row : rows) {
            System.out.println(String.join(" | ", row));
        }
        if (rows.isEmpty()) {
            System.out.println("(no rows)");
        }
        server.stop();
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Sets the range on the report's search screen as a user would (start, end, then start again
     * in case the old end was before it) and returns it to the report.
     */
    private static void search(Activity report, LocalDate start, LocalDate end) {
        SearchReportActivity screen = Screens.openSearch(report);
        // Criterion 0 is the start date and 1 the end date. Each date dialog is confirmed with its
        // positive button.
        for (int criterion : new int[]{0, 1, 0}) {
            Screens.tapCriterion(screen, criterion);
            Screens.pick(criterion == 0 ? start : end, DialogInterface.BUTTON_POSITIVE);
        }
        // Printed so that a date the search screen rejected shows up beside the result.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
        // Carries the chosen range back to the report, whose header is printed afterwards.
        Screens.returnSearch(report, screen);
    }
}
