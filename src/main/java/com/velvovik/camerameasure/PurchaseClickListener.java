/*
 * Purchase handler for the upgrade dialog: logs the click, asks the billing helper to buy the full
 * product, closes the dialog and rebuilds the options menu.
 */
package com.velvovik.camerameasure;

import android.view.View;

import com.velvovik.vtplib.guihelper.Analytics;

final class PurchaseClickListener implements View.OnClickListener {
    final MainActivity activity;

    PurchaseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.getInstance().sendEvent("Purchase Dialog", "Purchase Btn");
        // A refused request shows its own toast inside BillingHelper, and the dialog still closes.
        activity.billingHelper.purchase(activity, "com.velvovik.fsm.iab.full");
        activity.upgradeDialog.dismiss();
        // The Upgrade item follows the purchase state.
        activity.invalidateOptionsMenu();
    }
}
