/*
 * Lazily created shared singleton that sends Google Analytics events and screen views through one
 * tracker, built on the first send from the context and tracking id assigned beforehand.
 */
package com.velvovik.vtplib.guihelper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class Analytics {
    private static Analytics instance = null;
    public String trackingId = "";
    public Context context;
    private Tracker tracker = null;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * The tracker is built on first use only, so context and trackingId must be set before the
     * first send; later changes to them are ignored.
     */
    private synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(trackingId);
            tracker.set("&sf", Double.toString(100.0));
        }
        return tracker;
    }

    public final void sendEvent(String category, String action) {
        Tracker tracker = getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", category);
        eventBuilder.set("&ea", action);
        tracker.send(eventBuilder.build());
    }

    public final void sendScreen(String category) {
        Tracker tracker = getTracker();
        // The value is set on the tracker, not on the hit, so it stays attached to later hits
        // until another screen is sent.
        tracker.set("&cd", category);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
