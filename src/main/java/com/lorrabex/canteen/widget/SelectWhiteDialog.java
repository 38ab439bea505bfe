/*
 * Shows a list of options in a custom dialog layout and passes taps to the caller's item listener.
 * showDialog builds the view and sizes the list to fit its items, up to two thirds of the screen
 * height. It then shows the dialog and adds the view centered. A title stored by setTitle
 * beforehand fills the label.
 */
package com.lorrabex.canteen.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrabex.canteen.R;
import com.lorrabex.canteen.util.Util;

import java.util.List;

public class SelectWhiteDialog extends AlertDialog{

    private Context context;
    private String title;
    public SelectWhiteDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectWhiteDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This String overload only stores the text for showDialog and does not set the window title,
     * so it must be called before showDialog.
     */
    public void setTitle(String title){
        this.title= title;
    }

    public void showDialog(List<?> list, AdapterView.OnItemClickListener itemClickListener){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View views = inflater.inflate(R.layout.dialog_white_selected, null);
        views.setPadding(0, 0, 0, 0);
        if(title != null){
            TextView tv = (TextView)views.findViewById(R.id.label);
            tv.setText(title);
        }
        ListView listview = (ListView)views.findViewById(R.id.dialog_list);
        DialogListviewAdapter adapters = new DialogListviewAdapter(context, list);
        listview.setAdapter(adapters);
        listview.setOnItemClickListener(itemClickListener);

        // The divider space always counts every gap in the whole list. Once the sum would pass two
        // thirds of the screen height, the last measured item is taken back out and the loop
        // stops. With an 1800 px screen the cap is 1200. Twenty 100 px items with 2 px dividers
        // stop at the twelfth item, which leaves 1100 + 38 = 1138.
        int wheight = Util.getScreenHeight(context);
        int totalHeight = 0;
        for (int i = 0; i < adapters.getCount(); i++) {
            // 获取ListView的每一个子项
            View mView = adapters.getView(i, null, listview);
            // 计算子项View 的宽高
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // 统计所有子项的总高度
            totalHeight += mView.getMeasuredHeight();
            if(( listview.getDividerHeight()*( adapters.getCount()-1) + totalHeight) > ( wheight/3*2)){
                totalHeight -= mView.getMeasuredHeight();
                break;
            }
        }
        ViewGroup.LayoutParams lparams =  listview.getLayoutParams();
        lparams.height = ( listview.getDividerHeight()*( adapters.getCount()-1) + totalHeight);

        listview.setLayoutParams(lparams);
        // The view is added after show(), so it is placed onto the layout that AlertDialog
        // installs when it is first shown.
        show();
        params.gravity = Gravity.CENTER;
        addContentView(views, params);
    }
}
