/*
 * Holds the mutable progress of one caching task. Every value starts empty: status IDLE, zero
 * counts and no cached ranges. ManagedCachingTask writes it through the setters as the cacher
 * reports progress or state, and reads it back for its own getters.
 */
package com.valsafen.android.internal.caching;

import com.valsafen.android.api.cache.CachingTaskProgress;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.timerange.TimeRangesImpl;

import java.util.ArrayList;

public class CachingTaskProgressImpl implements CachingTaskProgress {
    /**
     * The status lives here rather than in the task, which lets a restored task's stored status be
     * reset before it is listed.
     */
    private CachingTaskStatus status = CachingTaskStatus.IDLE;
    private double duration = 0;
    private long bytes = 0L;
    private long bytesCached = 0L;
    /**
     * Replaced as a whole by setCached on each progress update, never changed in place.
     */
    private TimeRangesImpl cached = new TimeRangesImpl(new ArrayList<>());
    private double secondsCached = 0;
    private double percentageCached = 0;

    /**
     * Package-private, so only caching code can create one; restored tasks take theirs from the
     * stored entry instead.
     */
    CachingTaskProgressImpl() {

    }

    @Override
    public long getBytes() {
        return bytes;
    }

    @Override
    public long getBytesCached() {
        return bytesCached;
    }

    @Override
    public TimeRanges getCached() {
        return cached;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public double getPercentageCached() {
        return percentageCached;
    }

    @Override
    public double getSecondsCached() {
        return secondsCached;
    }

    public CachingTaskStatus getStatus() {
        return status;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public void setBytesCached(long bytesCached) {
        this.bytesCached = bytesCached;
    }

    public void setCached(TimeRangesImpl cached) {
        this.cached = cached;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setPercentageCached(double percentageCached) {
        this.percentageCached = percentageCached;
    }

    public void setSecondsCached(double secondsCached) {
        this.secondsCached = secondsCached;
    }

    public void setStatus(CachingTaskStatus status) {
        this.status = status;
    }
}
