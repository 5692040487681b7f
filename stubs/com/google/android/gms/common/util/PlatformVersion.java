/*
 * Stand-in for the play services API level checks that DeviceProperties calls.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class PlatformVersion {

    /** API level 20 or more. */
    public static boolean isAtLeastKitKatWatch() {
        return Build.VERSION.SDK_INT >= 20;
    }

    /** API level 21 or more. */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
