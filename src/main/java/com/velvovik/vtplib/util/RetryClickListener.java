/*
 * Snackbar action that dismisses its snackbar and requests the stored permissions again with the
 * original request code.
 */
package com.velvovik.vtplib.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * This class retries the permission request
 */
final class RetryClickListener implements View.OnClickListener {
    final Snackbar snackbar;
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    RetryClickListener(Snackbar snackbar, Activity activity, String[] permissions, int requestCode) {
        this.snackbar = snackbar;
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first clears the indefinite snackbar; requestPermissions then asks only for
        // the permissions still not granted.
        snackbar.dismiss();
        // Request the missing permissions again.
        PermissionUtils.requestPermissions(activity, permissions, requestCode);
    }
}
