/*
 * Stand-in for the play services API level checks that f calls.
 */
package com.google.android.gms.common.util;

import android.os.Build;

public final class m {

    /** API level 20 or more. */
    public static boolean g() {
        return Build.VERSION.SDK_INT >= 20;
    }

    /** API level 21 or more. */
    public static boolean i() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
