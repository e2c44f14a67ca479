// Stand-in for Google Analytics' HitBuilders: builds the field map of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    /** Event hit. */
    public static final class EventBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder() {
            fields.put("&t", "event");
        }

        public final EventBuilder set(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public final Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    /** Screen view hit. */
    public static final class ScreenViewBuilder {
        /**
         * Unlike the library's ScreenViewBuilder, this one takes no other fields, so build gives
         * only the hit type.
         */
        public final Map<String, String> build() {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put("&t", "screenview");
            return fields;
        }
    }
}
