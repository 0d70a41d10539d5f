package com.valsafen.android.internal.sample;

/**
 * Marker placed after the last sample of a stream: no duration, no data.
 */
public class EndOfStreamSample extends MediaSample {
    public EndOfStreamSample(long time) {
        super(time, time, 0, 0, false);
    }

    @Override
    public boolean isEndOfStream() {
        return true;
    }
}
