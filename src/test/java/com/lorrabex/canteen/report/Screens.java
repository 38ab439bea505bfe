/*
 * Helpers that drive report screens under Robolectric against TestServer and read back what they
 * show. open starts the server, builds a report with the canteen id and waits until every tab's
 * table has an adapter. rows, cells and legend turn views into lists of visible texts. The search
 * helpers go in order: openSearch on an opened report, tapCriterion to raise a dialog, pick or a
 * list tap to answer it, then returnSearch to hand the result back to the same report.
 */
package com.lorrabex.canteen.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorrabex.canteen.R;
import com.lorrabex.canteen.TestServer;
import com.lorrabex.canteen.report.helper.SearchReportActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens report screens as ReportHelper does and reads what they show.
 */
public final class Screens {

    /**
     * Opens the report and waits until every tab has loaded its first table.
     */
    public static <A extends FragmentActivity> A open(Class<A> report) throws Exception {
        // The server is started before the activity is built, so it is up when setup runs the
        // report's lifecycle.
        TestServer.start();
        // "canteenid" is the same extra key that ReportHelperTest checks ReportHelper puts on the
        // intents it starts.
        Intent intent = new Intent().putExtra("canteenid", TestServer.CANTEEN);
        final A activity = Robolectric.buildActivity(report, intent).setup().get();
        // A tab whose table still has a null adapter counts as not yet loaded. Every fragment must
        // have a view holding R.id.listview, or this check throws instead of waiting.
        TestServer.waitFor(() -> {
            for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
                if (((ListView) tab.getView().findViewById(R.id.listview)).getAdapter() == null) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    /**
     * Waits until the table has an adapter, then returns its rows as shown.
     */
    public static List<List<String>> rows(final ListView listview) throws Exception {
        // A test can set an adapter to null before a search so that this wait covers the reload
        // rather than reading the old table.
        TestServer.waitFor(() -> listview != null && listview.getAdapter() != null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a new row view for each
            // position. Every row must be a ViewGroup for the cast to hold.
            rows.add(cells((ViewGroup) listview.getAdapter().getView(i, null, listview)));
        }
        return rows;
    }

    /**
     * The texts of the visible cells of a table row or header.
     */
    public static List<String> cells(ViewGroup row) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Only direct TextView children that are VISIBLE count, so hidden or gone columns drop
            // out and nested layouts are not searched.
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                cells.add(((TextView) child).getText().toString());
            }
        }
        return cells;
    }

    /**
     * The texts of a pie's legend rows, in order.
     */
    public static List<String> legend(LinearLayout legend) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) legend.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Each legend child is a row of items, and the child at index 1 of each item is
                // read as its label text.
                labels.add(((TextView) ((ViewGroup) row.getChildAt(j)).getChildAt(1)).getText().toString());
            }
        }
        return labels;
    }

    /**
     * Turns the spinners of the date dialog in view to the date, then presses the button.
     */
    public static void pick(LocalDate date, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pickers hold offsets rather than plain date fields. For example, 2020-01-10 sets the
        // year picker to 71, the month picker to 0 and the day picker to 9. DateTimePickerTest
        // shows the same rule: value 27 stands for the 28th.
        turn(dialog.findViewById(R.id.np_year), date.getYear() - 1949);
        turn(dialog.findViewById(R.id.np_month), date.getMonthValue() - 1);
        turn(dialog.findViewById(R.id.np_day), date.getDayOfMonth() - 1);
        // button is one of the DialogInterface BUTTON_ constants, such as BUTTON_POSITIVE.
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as toasts or list updates,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * NumberPicker.setValue does not notify its OnValueChangeListener, so the listener is called
     * by hand with the old and new values, as a user's scroll would call it. The picker must
     * already have a listener set, or this throws.
     */
    private static void turn(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Taps the report's search control and opens the search screen it asks for.
     */
    public static SearchReportActivity openSearch(Activity report) {
        // The report is expected to call startActivityForResult. If it starts nothing, the
        // recorded intent is null and the next line throws.
        report.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(report).getNextStartedActivityForResult().intent;
        // The search screen is built with the report's own intent, so the match done in
        // returnSearch can find that request.
        return Robolectric.buildActivity(SearchReportActivity.class, intent).setup().get();
    }

    /**
     * Taps a row of the search screen's criteria list.
     */
    public static void tapCriterion(SearchReportActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listview);
        // No row view is passed. The position is also used as the row id.
        list.performItemClick(null, position, position);
    }

    /**
     * Presses the search screen's 查询 and hands what it returns back to the report.
     */
    public static void returnSearch(Activity report, SearchReportActivity screen) {
        // search is given null for the clicked view. receiveResult matches the screen's intent to
        // the report's pending request and delivers the screen's result code and data to the
        // report's onActivityResult.
        screen.search(null);
        shadowOf(report).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
