/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api), which no registry serves:
 * the activity's resume and pause reports go nowhere.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
