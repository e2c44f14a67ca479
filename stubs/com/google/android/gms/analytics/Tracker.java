// Stand-in for Google Analytics' Tracker: logs each hit (tag "GA") instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Tracker {
    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** Sets a field sent with every later hit. */
    public final void set(String key, String value) {
        fields.put(key, value);
    }

    /** Sends a hit: its own fields over the ones set on the tracker. */
    public final void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("GA", sent.toString());
    }
}
