package com.velvovik.faceshapemeter;

import android.app.Application;

/**
 * Configures the shared com.velvovik.vtplib.guihelper.Analytics instance with the application and tracking id at startup.
 */
public class FaceShapeMeterApplication extends Application {

    @Override
    public void onCreate() {
        // Android throws SuperNotCalledException if this call is skipped.
        super.onCreate();
        com.velvovik.vtplib.guihelper.Analytics analytics = com.velvovik.vtplib.guihelper.Analytics.getInstance();
        // Runs before any activity is created, so both fields are set first.
        analytics.context = this;
        analytics.trackingId = "UA-00000000-0";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
