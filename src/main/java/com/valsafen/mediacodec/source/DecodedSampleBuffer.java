package com.valsafen.mediacodec.source;

import com.valsafen.android.internal.sample.MediaSample;

/**
 * Holds samples that left the decoder until the renderer takes them.
 */
public interface DecodedSampleBuffer {
    MediaSample getDecodedSample();

    int setDecodedSample(MediaSample sample);

    void markEndOfDecodedStream();

    void cleanDecodedBuffer();
}
