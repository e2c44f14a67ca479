/*
 * Configures the shared Analytics instance once per process with the application context and
 * tracking id, before any component can send events. onTerminate adds nothing to the default
 * behaviour.
 */
package com.velvovik.camerameasure;

import android.app.Application;

import com.velvovik.vtplib.guihelper.Analytics;

public class CameraMeasureApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Analytics analytics = Analytics.getInstance();
        analytics.context = this;
        analytics.trackingId = "UA-XXXXXXXX-X";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
