package com.valsafen.android.internal.util;

public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * True when time lies in [start, end] widened by tolerance on both sides.
     */
    public static boolean isWithin(long time, long start, long end, long tolerance) {
        return time >= start - tolerance && time <= end + tolerance;
    }

    /**
     * True when the two times are at most tolerance apart.
     */
    public static boolean isNear(long time, long other, long tolerance) {
        return Math.abs(time - other) <= tolerance;
    }
}
