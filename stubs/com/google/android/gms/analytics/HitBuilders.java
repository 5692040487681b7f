/*
 * Stand-in for the analytics hit builders: c builds a screen view, a builds an event from its
 * category, action, label and value. Each hit is a map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class c {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("type", "event");
        }

        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        public a b(String action) {
            hit.put("action", action);
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }

        public a a(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
