// Stand-in for Google Play services' Api: names one API a client can be built with.
package com.google.android.gms.common.api;

public final class a<O> {
    private final String name;

    public a(String name) {
        this.name = name;
    }

    public final String a() {
        return name;
    }
}
