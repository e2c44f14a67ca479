/*
 * Handles the camera button. With storage permission it logs the click and asks MainActivity to
 * launch the camera. Without it, it logs a separate event and requests
 * MainActivity.storagePermissions with retry and settings texts. The floating menu is collapsed in
 * both cases.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.guihelper.Analytics;
import com.velvovik.vtplib.util.PermissionUtils;

final class CameraButtonListener implements View.OnClickListener {
    final MainActivity activity;

    CameraButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if(activity.hasStoragePermission()) {
        	Analytics.getInstance().sendEvent("FSM Activity", "Camera Btn");
        	activity.launchCamera();
        }
        else {
        	Analytics.getInstance().sendEvent("FSM Activity", "Camera Btn (req. permissions)");
        	// Request code 102 differs from the 103 used by the gallery button, which keeps the
        	// two permission requests distinct.
        	PermissionUtils.requestWithRationale(activity, MainActivity.storagePermissions,
        			102, v, activity.getString(R.string.permission_request_retry), activity.getString(R.string.permission_request_settings));
        }
    
        
        // This runs after both branches, so the menu closes whether or not permission was already
        // granted.
        activity.collapseFabMenu();
    }
}
