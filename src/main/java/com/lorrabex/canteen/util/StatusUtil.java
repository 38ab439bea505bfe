/*
 * Colours the activity's status bar with the app's title_bar colour resource.
 */
package com.lorrabex.canteen.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.lorrabex.canteen.R;

public class StatusUtil {

    /**
     * Gives the status bar the title bar's colour.
     */
    public static void setStatusColor(Activity activity) {
        Window window = activity.getWindow();
        // The window paints the status bar colour only while it draws system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.title_bar));
    }
}
