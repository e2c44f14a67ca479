// Stand-in for Google Play services' GoogleApiClient and its Builder; it connects to nothing.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public final Map<Api<?>, Object> apis;

    GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static final class Builder {
        public final Map<Api<?>, Object> apis = new HashMap<>();
        public final List<Object> scopes = new ArrayList<>();
        public final List<Object> impliedScopes = new ArrayList<>();
        public Activity activity;
        public int clientId = -1;
        public OnConnectionFailedListener onConnectionFailedListener;
        public Builder(Context context) {
        }

        /**
         * This builds even when no API was added, where the library's build throws
         * IllegalArgumentException.
         */
        public final GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }
}
