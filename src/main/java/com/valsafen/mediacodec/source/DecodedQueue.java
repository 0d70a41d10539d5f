package com.valsafen.mediacodec.source;

import com.valsafen.android.internal.sample.EndOfStreamSample;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.ArrayDeque;

/**
 * Bounded FIFO of decoded samples waiting for the renderer. putSample returns 0 when the sample
 * was queued and 1 when the queue is full. After markEndOfStream, an empty queue hands out one
 * end-of-stream marker.
 */
class DecodedQueue {
    static final int CAPACITY = 64;

    private final AVSynchronizer synchronizer;
    private final ArrayDeque<MediaSample> samples = new ArrayDeque<>();
    private boolean endOfStream = false;
    private long endTime = 0;

    DecodedQueue(AVSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    synchronized MediaSample takeSample() {
        MediaSample sample = samples.poll();
        if (sample == null && endOfStream) {
            endOfStream = false;
            return new EndOfStreamSample(endTime);
        }
        return sample;
    }

    synchronized int putSample(MediaSample sample) {
        if (samples.size() >= CAPACITY) {
            return 1;
        }
        samples.add(sample);
        endTime = sample.getTime() + sample.getDuration();
        return 0;
    }

    synchronized void clear() {
        samples.clear();
        endOfStream = false;
    }

    synchronized void markEndOfStream() {
        endOfStream = true;
    }
}
