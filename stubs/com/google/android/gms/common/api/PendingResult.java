// Stand-in for Google Play services' PendingResult: the result is ready at once.
package com.google.android.gms.common.api;

public final class PendingResult {
    private final Result result;

    public PendingResult(Result result) {
        this.result = result;
    }

    public final void setResultCallback(ResultCallback callback) {
        callback.onResult(result);
    }
}
