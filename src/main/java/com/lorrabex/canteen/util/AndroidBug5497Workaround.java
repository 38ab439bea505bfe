/*
 * Resizes the content view to the visible window height whenever the soft keyboard shows or hides.
 * assistActivity builds one helper per activity, and that helper registers a global layout
 * listener on the first child of the activity's content view. isEnable starts false, so the
 * listener does nothing until the caller sets it.
 */
package com.lorrabex.canteen.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen window the soft keyboard does not resize the content, so it covers the web
 * page. While enabled, this sets the content's child to the visible height whenever that height
 * changes, that is when the keyboard shows or hides.
 */
public class AndroidBug5497Workaround {

    public boolean isEnable;

    private final View mChildOfContent;
    private int usableHeightPrevious;

    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // The content view must already hold a child, so this needs setContentView to have run
        // first.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isEnable) {
                    possiblyResizeChildOfContent();
                }
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // Comparing against the last applied height matters because requestLayout triggers another
        // layout pass and so this listener again; without the check the resize would repeat on
        // every pass.
        if (usableHeightNow != usableHeightPrevious) {
            mChildOfContent.getLayoutParams().height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
