/*
 * Logs a failed Google API client connection under the "VTP" tag and takes no other action.
 */
package com.velvovik.vtplib.guihelper;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("VTP", "onConnectionFailed:" + connectionResult);
    }
}
