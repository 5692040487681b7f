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
        // The screen name goes to the tracker before the screen view hit is sent.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label){
        GameRenderer.getInstance(context);
        // Category, action and label go to the builder in that order, together with the constant
        // 1L.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(1L)
                .build());
        Log.d("Tracker", "Tracking "+category+" : "+action+" : "+label);
    }
}
