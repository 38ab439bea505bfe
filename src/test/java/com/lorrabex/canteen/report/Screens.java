package com.lorrabex.canteen.report;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrabex.canteen.TestServer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens report screens as ReportHelper does and reads what they show.
 */
public final class Screens {

    public static <A extends Activity> A open(Class<A> report) throws Exception {
        TestServer.start();
        Intent intent = new Intent().putExtra("canteenid", TestServer.CANTEEN);
        return Robolectric.buildActivity(report, intent).setup().get();
    }

    /**
     * Waits until the table has an adapter, then returns its rows as shown.
     */
    public static List<List<String>> rows(final ListView listview) throws Exception {
        TestServer.waitFor(() -> listview != null && listview.getAdapter() != null);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < listview.getAdapter().getCount(); i++) {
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
                labels.add(((TextView) ((ViewGroup) row.getChildAt(j)).getChildAt(1)).getText().toString());
            }
        }
        return labels;
    }
}
