/*
 * Screen measurements taken from the context's display metrics.
 */
package com.lorrabex.canteen.util;

import android.content.Context;

public class Util {

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5
        // gives 5.0, which casts to 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
