package com.velvovik.vtplib.guihelper;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.c;

/**
 * Connection failures are only logged; no retry or resolution is attempted.
 */
public final class ConnectionFailedListener implements c.c_2 {
    @Override
    public final void a(ConnectionResult connectionResult) {
        Log.d("VTP", "onConnectionFailed:" + connectionResult);
    }
}
