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
    public final Context context;
    public final Map<com.google.android.gms.common.api.a<?>, Object> apis;

    c(Context context, Map<com.google.android.gms.common.api.a<?>, Object> apis) {
        this.context = context;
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
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public final c b() {
            return new c(context, new HashMap<>(c_3));
        }
    }
}
