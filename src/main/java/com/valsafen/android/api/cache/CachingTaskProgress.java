package com.valsafen.android.api.cache;

import com.valsafen.android.api.timerange.TimeRanges;

/**
 * How far a caching task got. percentageCached is a fraction from 0 to 1.
 */
public interface CachingTaskProgress {
    long getBytes();

    long getBytesCached();

    TimeRanges getCached();

    double getDuration();

    double getPercentageCached();

    double getSecondsCached();
}
