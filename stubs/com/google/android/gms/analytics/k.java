// Stand-in for Google Analytics' HitBuilders: builds the field map of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class k {
    private k() {
    }

    /** Event hit. */
    public static final class a {
        private final Map<String, String> fields = new HashMap<String, String>();

        public a() {
            fields.put("&t", "event");
        }

        public final a a(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public final Map<String, String> a() {
            return new HashMap<String, String>(fields);
        }
    }

    /** Screen view hit. */
    public static final class c {
        public final Map<String, String> a() {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("&t", "screenview");
            return fields;
        }
    }
}
