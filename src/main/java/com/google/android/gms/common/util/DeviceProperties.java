/*
 * Answers device questions: whether the build type is "user", and two cached checks that each
 * combine an API level check on PlatformVersion with a system-feature query through the given
 * context's package manager.
 */
package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class DeviceProperties
{
    private static Boolean wearable = null;
    private static Boolean sidewinder = null;

    public static boolean isUserBuild()
    {
        return "user".equals(Build.TYPE);
    }

    @TargetApi(20)
    public static boolean isWearable(Context context)
    {
        // Computed on the first call only; later calls return the cached value and ignore their
        // context.
        if (DeviceProperties.wearable == null)
            DeviceProperties.wearable = PlatformVersion.isAtLeastKitKatWatch() && context.getPackageManager().hasSystemFeature("android.hardware.type.watch");
        return DeviceProperties.wearable;
    }

    @TargetApi(21)
    public static boolean isSidewinder(Context context)
    {
        if (DeviceProperties.sidewinder == null)
            DeviceProperties.sidewinder = PlatformVersion.isAtLeastLollipop() && context.getPackageManager().hasSystemFeature("cn.google");
        return DeviceProperties.sidewinder;
    }
}
