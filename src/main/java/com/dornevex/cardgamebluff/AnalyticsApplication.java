/*
 * Lazily creates one object that holds an analytics tracker and sends screen and event hits
 * through it, logging each event to logcat.
 */
package com.dornevex.cardgamebluff;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;
    public static AnalyticsApplication instance = null;
    private final Context context;

    AnalyticsApplication(Context context) {
        this.context = context;
        tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
    }

    /**
     * Not synchronized; the context from the first call is kept for the life of the process, and
     * later contexts are ignored.
     */
    public static AnalyticsApplication getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsApplication(context);
        }
        return instance;
    }

    public void trackScreen(String name){
        GameRenderer.getInstance(context);
        // The screen name goes to the tracker before the hit built by HitBuilders.c is sent.
        tracker.a(name);
        tracker.a(new HitBuilders.c().a());
    }

    public void trackEvent(String category, String action, String label){
        GameRenderer.getInstance(context);
        // Category, action and label go to the builder in that order, together with the constant
        // 1L.
        tracker.a(new HitBuilders.a()
                .a(category)
                .b(action)
                .c(label)
                .a(1L)
                .a());
        Log.d("Tracker", "Tracking "+category+" : "+action+" : "+label);
    }
}
