/*
 * Maps a report type code to a report screen and starts it from the given Activity, passing the
 * canteen id as the "canteenid" extra. Each code from "0" to "5" opens one report Activity, and
 * any other code shows an under-construction toast instead.
 */
package com.lorrabex.canteen.report.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lorrabex.canteen.report.EntStatActivity;
import com.lorrabex.canteen.report.OrderStatActivity;
import com.lorrabex.canteen.report.ProductBuyActivity;
import com.lorrabex.canteen.report.StockDiffActivity;
import com.lorrabex.canteen.report.StockInActivity;
import com.lorrabex.canteen.report.StockOutActivity;

public class ReportHelper {
    Activity aty;
    Intent intent;

    public ReportHelper(Activity aty) {
        this.aty = aty;
    }

    public void openReport(String type, String canteenid) {
        // The Intent is kept between calls, so CLEAR_TOP is added only when it is built, and the
        // putExtra below overwrites any earlier canteenid.
        if (intent == null) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关闭之前打开的Activity
        }
        intent.putExtra("canteenid", canteenid);
        switch (type) {
            case "0"://订单完成情况
                intent.setClass(aty, OrderStatActivity.class);
                break;
            case "1"://实时商品缺货采购报表
                intent.setClass(aty, ProductBuyActivity.class);
                break;
            case "2"://中标企业统计
                intent.setClass(aty, EntStatActivity.class);
                break;
            case "3"://实时库存差额报表
                intent.setClass(aty, StockDiffActivity.class);
                break;
            case "4"://库房入库统计
                intent.setClass(aty, StockInActivity.class);
                break;
            case "5"://库房出库统计
                intent.setClass(aty, StockOutActivity.class);
                break;
            // An unknown code drops the cached Intent, so the check below shows the toast and the
            // next call builds a fresh Intent. A null type throws NullPointerException at the
            // string switch.
            default:
                intent = null;
        }
        if (intent == null) {
            Toast.makeText(aty, "正在建设中...", Toast.LENGTH_SHORT).show();
        } else {
            aty.startActivity(intent);
        }
    }
}
