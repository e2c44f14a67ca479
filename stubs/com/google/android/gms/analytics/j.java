// Stand-in for Google Analytics (GoogleAnalytics): hands out trackers; no Google server is reached.
package com.google.android.gms.analytics;

import android.content.Context;

public final class j {
    private j() {
    }

    public static j a(Context context) {
        return new j();
    }

    /** A tracker for the given tracking id. */
    public final m a(String trackingId) {
        return new m(trackingId);
    }
}
