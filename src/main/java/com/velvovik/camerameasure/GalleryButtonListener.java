/*
 * Handles the gallery button. With storage permission it logs the click and asks MainActivity to
 * open the gallery picker. Otherwise it logs a separate event and requests the storage permissions
 * with retry and settings texts. The floating menu collapses in both cases.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.faceshapemeter.R;
import com.velvovik.vtplib.guihelper.Analytics;
import com.velvovik.vtplib.util.PermissionUtils;

final class GalleryButtonListener implements View.OnClickListener {
    final MainActivity activity;

    GalleryButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.hasStoragePermission()) {
        	Analytics.getInstance().sendEvent("FSM Activity", "Gallery Btn");
        	activity.pickFromGallery();
        }
        else {
        	Analytics.getInstance().sendEvent("FSM Activity", "Gallery Btn (req. permissions)");
        	// Request code 103 differs from the camera button's 102, which keeps the two
        	// permission requests distinct.
        	PermissionUtils.requestWithRationale(activity, MainActivity.storagePermissions,
        			103, v, activity.getString(R.string.permission_request_retry), activity.getString(R.string.permission_request_settings));
        }
        
        activity.collapseFabMenu();
    }
}
