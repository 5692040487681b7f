/*
 * Answers device questions: whether the build type is "user", and two cached checks that each
 * combine a call on m with a system-feature query through the given context's package manager.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class f
{
    private static Boolean a = null;
    private static Boolean b = null;

    public static boolean a()
    {
        boolean xb = com.google.android.gms.common.k.xb;
        return "user".equals(Build.TYPE);
    }

    @TargetApi(20)
    public static boolean a(Context context)
    {
        // Computed on the first call only; later calls return the cached value and ignore their
        // context.
        if (f.a == null)
            f.a = m.g() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        return f.a;
    }

    @TargetApi(21)
    public static boolean b(Context context)
    {
        if (f.b == null)
            f.b = m.i() && context.getPackageManager().hasSystemFeature("cn.google");
        return f.b;
    }
}
