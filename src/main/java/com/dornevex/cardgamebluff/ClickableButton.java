/*
 * Delays a button's action. Once active is set, each tick adds 0.02 to progress starting from
 * -0.1. When progress reaches 0.1, the listener's onAction runs, the button resets, and a click
 * event goes to analytics.
 */
package com.dornevex.cardgamebluff;

import android.content.Context;

import com.dornevex.cardgamebluff.listeners.ButtonAction;

public class ClickableButton {
    public String category = "";
    public String action;
    public float progress = -threshold;
    public boolean active;
    public ButtonAction listener;
    static float threshold = 0.1f;
    private final Context context;

    ClickableButton(Context c, String name, String command){
        context = c;
        category = name;
        action = command;
    }

    public void tick(){
        if (active) {
            if (progress >= threshold) {
                listener.onAction();
                progress = -threshold;
                active = false;
                AnalyticsApplication.getInstance(context).trackEvent(category, "Click", action);
            }
            else {
                progress+=0.02f;
            }
        }
    }
}
