/*
 * Keeps a process-wide reference to the Application and one mutable canteen id. getInstance
 * returns null until the platform has run onCreate.
 */
package com.lorrabex.canteen;

import android.app.Application;

/**
 * The app's Application. It holds the canteen id that each report activity stores from its intent
 * and each report fragment sends with its request.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Null until setCanteenId is first called; each later call replaces it.
     */
    private String canteenId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String getCanteenId() {
        return canteenId;
    }

    public void setCanteenId(String canteenId) {
        this.canteenId = canteenId;
    }
}
