// Stand-in for Google Analytics (GoogleAnalytics): hands out trackers; no Google server is reached.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** A tracker for the given tracking id. */
    public final Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
