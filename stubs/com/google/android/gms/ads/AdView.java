/*
 * Stand-in for the ad service's banner view. The ad service is not rebuilt here: the view takes
 * the request, logs it and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd (stand-in, no ad shown)");
    }
}
