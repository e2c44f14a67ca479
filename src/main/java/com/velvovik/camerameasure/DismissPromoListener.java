/*
 * Cancel handler for the upgrade dialog: logs the click to analytics, then dismisses the
 * activity's upgradeDialog, which must already exist.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.vtplib.guihelper.Analytics;

final class DismissPromoListener implements View.OnClickListener {
    final MainActivity activity;

    DismissPromoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance().sendEvent("Purchase Dialog", "Cancel Btn");
        activity.upgradeDialog.dismiss();
    }
}
