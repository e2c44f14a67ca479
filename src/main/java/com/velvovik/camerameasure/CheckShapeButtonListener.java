/*
 * Handles a click on the check-shape button: logs an analytics event, then has MainActivity show
 * the face shape result for this activity.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.vtplib.guihelper.Analytics;

final class CheckShapeButtonListener implements View.OnClickListener {
    final MainActivity activity;

    CheckShapeButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance().sendEvent("FSM Activity", "Check Shape Btn");
        MainActivity.showFaceShapeResult(activity);
    }
}
