package com.velvovik.vtplib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.util.ArrayList;

/**
 * This class is a utility class for using runtime permissions.
 */
public final class PermissionUtils {

    /**Check permission status given app context name and permission requested.*/
    private static boolean hasPermission(Activity activity, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Uses this process's pid and uid, so it reports the app's own grant state.
        return activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**Returns true if any of the requested permissions is not granted.*/
    public static boolean hasMissingPermission(Activity activity, String[] permissions) {
        // An empty array returns false.
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**Requests the permissions that are not granted yet. It displays the permission dialog directly.*/
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Make the permissions string array with only the missing ones.
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                listPermissionsNeeded.add(permission);
            }
        }
        // Only the missing permissions are requested. The answer arrives in the activity's
        // onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestCode);
    }

    /**Requests the permissions, or shows a snackbar with a retry or settings action when some are missing.*/
    public static void requestWithRationale(Activity activity, String[] permissions, int requestCode, View view, String message, String deniedMessage) {
        if (!hasMissingPermission(activity, permissions)) {
            requestPermissions(activity, permissions, requestCode);
        } else {
            // The two snackbars exclude each other: a retry one if any missing permission wants a
            // rationale, otherwise a settings one.
            boolean showRationale = false;
            // Check if a rationale should be shown for any missing permission.
            for (String permission : permissions) {
                if (!hasPermission(activity, permission) && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Show an explanation with a retry action.
                    showRationale = true;
                    break;
                }
            }
            if (showRationale) {
                Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
                // The listener keeps the same arguments, so a retry re-requests exactly what this
                // call received.
                snackbar.setAction(R.string.vtplib_utils_snackbar_action_retry, new RetryClickListener(snackbar, activity, permissions, requestCode)).show();
            } else {
                // No need to show a rationale message:
                // shouldShowRequestPermissionRationale(permission) returns false for a missing permission.
                boolean showSnackbar = false;
                for (String permission : permissions) {
                    if (!hasPermission(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showSnackbar = true;
                        break;
                    }
                }
                if (showSnackbar) {
                    Snackbar snackbar = Snackbar.make(view, deniedMessage, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.vtplib_utils_snackbar_action_settings, new SettingsClickListener(snackbar, activity)).show();
                }
            }
        }
    }
}
