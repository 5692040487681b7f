/*
 * Stand-in for the analytics tracker: a(String) sets the screen name, a(Map) sends a hit, which
 * is logged with the screen it belongs to instead of going over the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " screen=" + screenName + " hit=" + hit);
    }
}
