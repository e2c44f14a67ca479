/*
 * Logs a reset click to Analytics and then calls resetPoints on MainActivity's measureController.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.vtplib.guihelper.Analytics;

final class ResetButtonListener implements View.OnClickListener {
	final MainActivity activity;
	
    ResetButtonListener(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
    	Analytics.getInstance().sendEvent("FSM Activity", "Reset Btn");
    	activity.measureController.resetPoints();
    }
}
