package com.velvovik.vtplib.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * This class exits to settings for manual Permissions enablement by the user
 */
final class SettingsClickListener implements View.OnClickListener {
    final Snackbar snackbar;
    final Activity activity;

    SettingsClickListener(Snackbar snackbar, Activity activity) {
        this.snackbar = snackbar;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        snackbar.dismiss();
        // Open the app details settings
        final Intent i = new Intent();
        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page, where the user can grant permissions
        // the dialog no longer asks for.
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(i);
    }
}
