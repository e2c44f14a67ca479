// Stand-in for Google Play services' Status.
package com.google.android.gms.common.api;

public final class Status {
    private final boolean success;

    /**
     * This takes a success flag, where the library's Status takes a status code.
     */
    public Status(boolean success) {
        this.success = success;
    }

    public final boolean isSuccess() {
        return success;
    }

    @Override
    public final String toString() {
        return "Status{success=" + success + "}";
    }
}
