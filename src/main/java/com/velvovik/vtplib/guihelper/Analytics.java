package com.velvovik.vtplib.guihelper;

import android.content.Context;

import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.k;
import com.google.android.gms.analytics.m;

/**
 * Process-wide singleton. Set context and trackingId before the first send, because the tracker is
 * built once from them and later changes are ignored.
 */
public final class Analytics {
    private static Analytics instance = null;
    public String trackingId = "";
    public Context context;
    private m tracker = null;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent first sends build only one tracker.
     */
    private synchronized m getTracker() {
        if (tracker == null) {
            j analytics = j.a(context);
            tracker = analytics.a(trackingId);
            tracker.a("&sf", Double.toString(100.0));
        }
        return tracker;
    }

    public final void sendEvent(String category, String action) {
        m tracker = getTracker();
        k.a eventBuilder = new k.a();
        eventBuilder.a("&ec", category);
        eventBuilder.a("&ea", action);
        tracker.a(eventBuilder.a());
    }

    public final void sendScreen(String category) {
        m tracker = getTracker();
        tracker.a("&cd", category);
        tracker.a(new k.c().a());
    }
}
