package com.valsafen.android.internal.sample;

import com.valsafen.android.internal.format.TrackFormat;

/**
 * One demuxed or decoded sample. time is the decode-order position used for buffering, pts the
 * presentation time; both share the duration's units.
 */
public class MediaSample {
    private final long time;
    private final long pts;
    private final long duration;
    private final int size;
    private final boolean sync;
    private TrackFormat format;

    public MediaSample(long time, long pts, long duration, int size, boolean sync) {
        this.time = time;
        this.pts = pts;
        this.duration = duration;
        this.size = size;
        this.sync = sync;
    }

    public long getTime() {
        return time;
    }

    public long getPts() {
        return pts;
    }

    public long getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isEndOfStream() {
        return false;
    }

    public TrackFormat getFormat() {
        return format;
    }

    public void setFormat(TrackFormat format) {
        this.format = format;
    }
}
