// Stand-in for Google Play services' GoogleApiClient and its Builder; it connects to nothing.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    public final Map<com.google.android.gms.common.api.a<?>, Object> apis;

    c(Map<com.google.android.gms.common.api.a<?>, Object> apis) {
        this.apis = apis;
    }

    /** OnConnectionFailedListener. */
    public interface c_2 {
        void a(ConnectionResult connectionResult);
    }

    /** Builder. */
    public static final class a {
        public final Map<com.google.android.gms.common.api.a<?>, Object> c_3 = new HashMap<>();
        public final List<Object> a = new ArrayList<>();
        public final List<Object> b = new ArrayList<>();
        public Activity d;
        public int e = -1;
        public c_2 f;
        public a(Context context) {
        }

        public final c b() {
            return new c(new HashMap<>(c_3));
        }
    }
}
