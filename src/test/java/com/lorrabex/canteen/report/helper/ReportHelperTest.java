/*
 * Checks that ReportHelper.openReport maps the type strings "0" to "5" to the six report
 * activities and passes the canteen id as the "canteenid" extra, and that any other type starts
 * nothing and only shows a toast.
 */
package com.lorrabex.canteen.report.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrabex.canteen.MainActivity;
import com.lorrabex.canteen.report.EntStatActivity;
import com.lorrabex.canteen.report.OrderStatActivity;
import com.lorrabex.canteen.report.ProductBuyActivity;
import com.lorrabex.canteen.report.StockDiffActivity;
import com.lorrabex.canteen.report.StockInActivity;
import com.lorrabex.canteen.report.StockOutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    @Test
    public void eachTypeOpensItsReportWithTheCanteen() {
        // MainActivity only hosts the helper here, and its shadow records the activities the
        // helper starts.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReportHelper helper = new ReportHelper(activity);
        // The array index is the type: "0" opens OrderStatActivity and "5" opens StockOutActivity.
        Class<?>[] reports = {OrderStatActivity.class, ProductBuyActivity.class, EntStatActivity.class,
                StockDiffActivity.class, StockInActivity.class, StockOutActivity.class};
        for (int type = 0; type < reports.length; type++) {
            helper.openReport(String.valueOf(type), "c" + type);
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent started in that pass.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(reports[type].getName(), next.getComponent().getClassName());
            assertEquals("c" + type, next.getStringExtra("canteenid"));
        }
    }

    @Test
    public void unknownTypeOnlyToasts() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "9" lies outside the six known types.
        new ReportHelper(activity).openReport("9", "c1");
        // null means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());
    }
}
