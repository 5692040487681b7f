/*
 * Stand-in for the play services flag that f reads.
 */
package com.google.android.gms.common;

public final class k {
    public static boolean xb = false;
}
