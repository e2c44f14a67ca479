// Stand-in for Google Play services' PendingResult: the result is ready at once.
package com.google.android.gms.common.api;

public final class PendingResult {
    private final f result;

    public PendingResult(f result) {
        this.result = result;
    }

    public final void a(g callback) {
        callback.a(result);
    }
}
