package com.valsafen.mediacodec.source;

import com.valsafen.android.internal.sample.MediaSample;

import java.util.List;

/**
 * A readable source of demuxed samples with a read position.
 */
public interface SampleSource {
    void clean();

    void destroy();

    /**
     * Flat list of buffered start/end pairs.
     */
    List<Long> getBufferedTime();

    /**
     * The next sample at the read position, or null when none is buffered.
     */
    MediaSample getSample();

    /**
     * Moves the read position; -1 on failure.
     */
    long seek(long seekTime, SampleSource other);
}
