/*
 * Buffers encoded samples for a single audio or video track in a SampleQueue, drops samples
 * outside a time window, caps the buffered bytes and duration, and reports the buffered range and
 * latency to an AVSynchronizer. Non-video tracks also own a DecodedQueue for decoded output; for
 * video the decoded-sample methods return null or 5. Producers call setFormat and setRange before
 * queueSample, and readers pull samples with getSample. removeTimeInterval, seek and clean reshape
 * the queue and drop decoded data where needed. The methods that touch sampleQueue are
 * synchronized on the pool, and most changes end in notifySynchronizer, which also calls the
 * onBufferUpdated hook.
 */
package com.valsafen.mediacodec.source;

import com.valsafen.android.internal.format.TrackFormat;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.android.internal.util.MediaUtils;
import com.valsafen.mediacodec.metrics.HespMetricsCollector;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import java.util.List;

public abstract class BufferPool implements TrackInfoProvider, SampleSource, DecodedSampleBuffer {

    private String bufferName = "HESP_BufferPool";

    private static final long PTS_TOLERANCE = 1_000;
    /**
     * Margin for deciding whether a removal interval covers or misses the queue, and how far
     * behind the synchronizer's current time trimming may reach.
     */
    private static final long CONTIGUITY_LIMIT = 100_000;
    /**
     * Widens the accept window from setRange on both sides.
     */
    private static final long SEEK_MARGIN = 1_000;
    protected final String streamId;
    protected final AVSynchronizer synchronizer;
    protected final boolean isVideo;
    protected final boolean isAudio;
    protected SampleQueue sampleQueue;
    /**
     * With the default window, the only samples rejected are those starting below 0 that also end
     * at or before 0.
     */
    private long rangeStart = 0;
    private long rangeEnd = Long.MAX_VALUE;
    /**
     * Once the buffered bytes exceed this, queueSample must free space before it inserts.
     */
    private long maxBufferedSize;
    protected final long maxBufferDuration;
    /**
     * Null for video tracks, so every use is null-guarded or limited to the non-video branch.
     */
    private DecodedQueue decodedQueue;
    private TrackFormat currentFormat;

    public BufferPool(String streamId, AVSynchronizer synchronizer) {
        this.streamId = streamId;
        this.synchronizer = synchronizer;
        isVideo = MediaUtils.isVideo(streamId);
        isAudio = MediaUtils.isAudio(streamId);
        if (isVideo) {
            maxBufferedSize = MediaUtils.getMaxVideoBufferSize();
            maxBufferDuration = 30_000_000;
        } else {
            decodedQueue = new DecodedQueue(synchronizer);
            maxBufferedSize = MediaUtils.getMaxAudioBufferSize();
            maxBufferDuration = 30_000_000;
        }
        currentFormat = null;
        // Must run after isAudio is set, because the queue type depends on it.
        createQueue();
        bufferName += getTrackSuffix();
    }

    private void flushBuffer() {
        // Replaces the queue instead of clearing it, then drops this track's data in the
        // synchronizer and publishes the empty range (start and end -1).
        createQueue();
        if (isVideo) {
            synchronizer.removeVideo();
        } else {
            decodedQueue.clear();
            synchronizer.removeAudio();
        }
        notifySynchronizer();
    }

    private long getBufferedSize() {
        return sampleQueue.getBufferedSize();
    }

    private String getTrackSuffix() {
        return isAudio() ? "_A" : "_V";
    }

    private void createQueue() {
        SampleQueue.TrackType type = isAudio ? SampleQueue.TrackType.AUDIO : SampleQueue.TrackType.VIDEO;
        sampleQueue = new SampleQueue(type);
    }

    private void notifySynchronizer() {
        if (isAudio) {
            // Pushes the current start and end of the queue plus its unread span; an empty queue
            // reports latency 0.
            synchronizer.setAudioSourceRange(sampleQueue.getStartTime(), sampleQueue.getBufferEnd());
            synchronizer.setAudioSourceLatency(sampleQueue.getLatency());
        } else {
            synchronizer.setVideoSourceRange(sampleQueue.getStartTime(), sampleQueue.getBufferEnd());
            synchronizer.setVideoLatency(sampleQueue.getLatency());
        }
        onBufferUpdated();
    }

    protected abstract void onBufferUpdated();

    @Override
    public DecodedSampleBuffer getDecodedSampleBuffer() {
        return this;
    }

    @Override
    public BufferPool getSampleSource() {
        return this;
    }


    private void recordQualityChange() {
        if (isAudio()) {
            HespMetricsCollector.getCollector().increaseQualityChangeAudio();
        } else {
            HespMetricsCollector.getCollector().increaseQualityChangeVideo();
        }
    }


    private void recordRemoveData() {
        if (isAudio()) {
            HespMetricsCollector.getCollector().increaseRemoveDataAudioCalls();
        } else {
            HespMetricsCollector.getCollector().increaseRemoveDataVideoCalls();
        }
    }

    @Override
    synchronized public void clean() {
        flushBuffer();
    }

    @Override
    public void cleanDecodedBuffer() {
        if (this.decodedQueue != null) {
            decodedQueue.clear();
        }
    }

    @Override
    public void destroy() {
        clean();
    }

    public boolean isAudio() {
        return isAudio;
    }

    protected synchronized void appendEndOfStream() {

        sampleQueue.appendEndOfStream();
    }

    @Override
    synchronized public List<Long> getBufferedTime() {

        return sampleQueue.getBufferedRanges();
    }

    @Override
    public MediaSample getDecodedSample() {
        return this.decodedQueue != null ? decodedQueue.takeSample() : null;
    }

    @Override
    public synchronized MediaSample getSample() {

        MediaSample sample = sampleQueue.nextSample();
        // The metric drops to 0 whenever there is nothing left to read; only video pushes latency
        // to the synchronizer here.
        updateLatencyMetrics(sample == null);
        if (isVideo && sample != null) {
            synchronizer.setVideoLatency(sampleQueue.getLatency());
        }
        return sample;
    }

    @Override
    public void markEndOfDecodedStream() {
        if (this.decodedQueue != null) {
            this.decodedQueue.markEndOfStream();
        }
    }

    @Override
    synchronized public void removeTimeInterval(long time, long maxTime) {
        recordRemoveData();

        // An empty queue, an inverted interval or an interval covering the whole queue flushes
        // everything. Example: with a queue spanning 1_000_000..5_000_000, removing
        // 950_000..4_950_000 starts before 1_100_000 and ends after 4_900_000, so it is a full
        // flush.
        if (!sampleQueue.hasSamples() || maxTime <= time || overlapsRange(time, maxTime, sampleQueue)) {

            flushBuffer();

            return;
        }
        // An interval starting in the queue's last 100_000 or ending in its first 100_000 removes
        // nothing, e.g. 4_950_000..6_000_000 on the queue above.
        if (isOutsideQueue(time, maxTime, sampleQueue)) {

            notifySynchronizer();
            return;
        }
        if (sampleQueue.hasSamples()) {

            sampleQueue.removeInterval(time, maxTime);

        }
        // Decoded output is dropped only once no encoded samples remain.
        if (this.decodedQueue != null && !sampleQueue.hasSamples()) {
            this.decodedQueue.clear();
        }

        notifySynchronizer();
    }

    @Override
    synchronized public long seek(long seekTime, SampleSource other) {

        long result = sampleQueue.seekTo(seekTime, other);

        // A result of -1 means failure, in which case decoded data is left untouched.
        if (result != -1 && this.decodedQueue != null) {
            this.decodedQueue.clear();
        }

        notifySynchronizer();
        return result;
    }

    @Override
    public int setDecodedSample(MediaSample sample) {
        return this.decodedQueue != null ? decodedQueue.putSample(sample) : 5;
    }

    private boolean isOutOfWindow(MediaSample sample) {
        // A sample starting at or after rangeStart is rejected once its time reaches rangeEnd. A
        // sample starting earlier is kept if it still ends after rangeStart, e.g. rangeStart
        // 9_000, pts 8_000, duration 2_000.
        if (sample.getPts() >= rangeStart) {
            if (sample.getTime() >= rangeEnd) {
                return true;
            }
        } else if (sample.getPts() + sample.getDuration() <= rangeStart) {
            return true;
        }
        return false;
    }

    private boolean isOutsideQueue(long startTime, long endTime, SampleQueue queue) {
        return !queue.hasSamples() ||
                startTime > queue.getBufferEnd() - CONTIGUITY_LIMIT ||
                endTime < queue.getStartTime() + CONTIGUITY_LIMIT;
    }

    /**
     * Returns 0 when the sample is placed, covered or out of the window, and 1 when no space could
     * be freed.
     */
    synchronized public int queueSample(MediaSample sample) {
        if (isOutOfWindow(sample)) {
            return 0;
        }

        // Stamping the format lets SampleQueue.seekTo refuse sync points across a format change.
        sample.setFormat(currentFormat);
        long incomingSize = sample.getSize();
        // freeData is tried only when the limit is already exceeded; it drops already-read groups
        // ending at a sync sample, and refusing the sample keeps memory bounded.
        if (sampleQueue.getBufferedSize() > maxBufferedSize && !sampleQueue.freeData(incomingSize)) {
            notifySynchronizer();
            return 1;
        }
        if (maxBufferDuration > 0) {
            // Drops leading groups while the buffered span exceeds the limit, but keeps any group
            // whose next sync sample is at or beyond the playhead minus CONTIGUITY_LIMIT.
            sampleQueue.trimToDuration(maxBufferDuration,
                    synchronizer.getCurrentTime() - CONTIGUITY_LIMIT);
        }
        int result = sampleQueue.insertSample(sample);

        switch (result) {
            case 0:
                break;
            case 1:
                break;
            // Code 2 means the sample could not be placed, so the buffer restarts from that sample
            // in an empty queue.
            case 2:
                flushBuffer();
                result = sampleQueue.insertSample(sample);
                break;
            case 3:
                result = 0;
                break;
        }

        notifySynchronizer();
        return result;
    }

    synchronized protected void setFormat(TrackFormat newFormat) {
        // Compares references, so an equal but distinct format object still counts as a quality
        // change.
        if (currentFormat != newFormat) {
            recordQualityChange();
            currentFormat = newFormat;
        }
    }

    private void updateLatencyMetrics(boolean bufferEmpty) {
        long latency = !bufferEmpty ? sampleQueue.getLatency() : 0;
        if (isAudio()) {
            HespMetricsCollector.getCollector().updateAudioLatency(latency);
        } else {
            HespMetricsCollector.getCollector().updateVideoLatency(latency);
        }
    }

    protected synchronized void setRange(long sourceStart, long sourceEnd) {
        // Example: setRange(10_000, 20_000) accepts 9_000..21_000; the check keeps an open end at
        // Long.MAX_VALUE without overflowing.
        this.rangeStart = sourceStart - SEEK_MARGIN;
        this.rangeEnd = sourceEnd;

        if (rangeEnd < Long.MAX_VALUE - SEEK_MARGIN) {
            this.rangeEnd += SEEK_MARGIN;
        } else {
            this.rangeEnd = Long.MAX_VALUE;
        }
    }

    private boolean isInWindow(MediaSample sample, final SampleQueue sampleBuffer) {
        return containsTime(sample.getTime(), sampleBuffer);
    }

    private boolean containsTime(long time, final SampleQueue sampleBuffer) {
        if (!sampleBuffer.hasSamples()) {
            return false;
        }
        long start = sampleBuffer.getStartTime();
        long end = sampleBuffer.getBufferEnd();
        return time >= start - SEEK_MARGIN && time <= end - SEEK_MARGIN;
    }

    private boolean overlapsRange(long specifiedStart, long specifiedEnd, final SampleQueue sampleBuffer) {
        // True when the interval reaches within CONTIGUITY_LIMIT of both queue ends, i.e. it
        // effectively covers the whole queue.
        return sampleBuffer.hasSamples() && specifiedStart < sampleBuffer.getStartTime() + CONTIGUITY_LIMIT &&
                specifiedEnd > sampleBuffer.getBufferEnd() - CONTIGUITY_LIMIT;
    }
}
