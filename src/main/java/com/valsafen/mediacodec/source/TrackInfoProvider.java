package com.valsafen.mediacodec.source;

/**
 * Gives a track's sample source and decoded buffer, and removes buffered time from it.
 */
public interface TrackInfoProvider {
    DecodedSampleBuffer getDecodedSampleBuffer();

    SampleSource getSampleSource();

    void removeTimeInterval(long time, long maxTime);
}
