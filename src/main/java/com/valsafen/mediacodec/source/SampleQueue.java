package com.valsafen.mediacodec.source;

import com.valsafen.android.internal.format.TrackFormat;
import com.valsafen.android.internal.sample.EndOfStreamSample;
import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.android.internal.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Time-ordered buffer of demuxed samples with a read position. A hole between samples that do not
 * follow each other is stored as a Gap entry, and the gaps list is kept in time order. Only the
 * SampleSource overrides, addSample and signalEndOfStream lock this object. The package methods do
 * not lock, and BufferPool calls them while holding its own lock.
 */
public class SampleQueue implements SampleSource {

    private static final String TAG = "SampleBuffer";
    private static final boolean DEBUG = false;
    public static final boolean VERBOSE = true;
    /**
     * Tolerances use the same units as sample times. SAMPLE_TOLERANCE widens range and gap
     * lookups, and CONTIGUITY_TOLERANCE decides whether a sample continues the one before it.
     */
    private static final long SAMPLE_TOLERANCE = 5_000;
    private static final long CONTIGUITY_TOLERANCE = 100_000;
    /**
     * A seek this far or less before the first sample is snapped to that sample (see
     * adjustSeekTime).
     */
    public static final long MAX_BACKWARD_SHIFT = 700_000;

    /**
     * Object that are placed in the gaps array to mark gaps
     */
    private static class Gap {
        /**
         * gapStart and gapDuration are the time and duration of the sample before the hole, and
         * gapEnd is the start of the sample after it. The empty span is therefore [gapStart +
         * gapDuration, gapEnd). findGapIndex needs gapStart to equal that sample's time exactly.
         */
        long gapStart;
        long gapDuration;
        long gapEnd;


    }

    private int currentIndex; ///< Current position of read;
    private long bufferEnd;   ///< Absolute end time of samples
    private long startTime;   ///< Absolute start time of samples
    private long currentTime; ///< Current time, as the end of the latest read sample. Used for latency computation
    private ArrayList<MediaSample> samples; ///< Samples to buffer
    private ArrayList<Gap> gaps;  ///< Gaps in the buffer (if any) to know when we should fix the currentIndex
    private long bufferedSize; ///< Size of the buffer for maxSize control
    private final TrackType type;


    enum TrackType {
        AUDIO, VIDEO, AUDIO_RENDER;

        /**
         * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
         * null.
         */
        public static TrackType parse(String name) {
            return TrackType.valueOf(name);
        }
    }

    public SampleQueue(TrackType type) {
        this.type = type;
        reset();
    }

    private String describe(String message, MediaSample currentSample) {
        final String nodeDescriptor = message + (type == TrackType.VIDEO ? " VIDEO " : (type == TrackType.AUDIO ? " AUDIO " : " RENDERER ")) + " Start: " + startTime + " End: " + bufferEnd + " Size: " + samples.size();
        message = nodeDescriptor + " Current: " + currentIndex + " CurrentTime: " + currentTime + " = " +
                (currentIndex != -1 && currentIndex < samples.size() ? samples.get(currentIndex).getTime() : "UNDEF");
        message += " Gaps: " + gaps.size() + " [ ";
        for (Gap gap : gaps) {
            message += " Gap start:  " + gap.gapStart + " End: " + gap.gapEnd + " :: ";
        }
        message += " ] ";
        message = message + formatSample(" Current", currentSample);
        return message;
    }

    private int replaceSample(MediaSample newSample) {
        int gapIndex = findClosestIndex(newSample.getTime());
        samples.remove(gapIndex);
        samples.add(gapIndex, newSample);

        return 0;
    }

    private boolean hasCurrent() {
        // Once every sample has been read, currentIndex equals the sample count.
        return this.currentIndex < this.samples.size();
    }

    private boolean isEmpty() {
        return this.samples.isEmpty();
    }

    /**
     * Removes the tail sample. A gap whose gapStart is the new last sample led to the removed one,
     * so that gap goes too. Emptying the queue resets all state, including currentIndex.
     */
    private void removeLast() {
        if (this.samples.isEmpty()) {
            return;
        }
        MediaSample toRemove = samples.remove(samples.size() - 1);
        this.bufferedSize -= toRemove.getSize();
        if (this.samples.isEmpty()) {
            reset();
        } else {
            final MediaSample updatedLast = samples.get(samples.size() - 1);
            if (!gaps.isEmpty() && gaps.get(gaps.size() - 1).gapStart == updatedLast.getTime()) {
                gaps.remove(gaps.size() - 1);
            }
            this.bufferEnd = updatedLast.getTime() + updatedLast.getDuration();
        }
    }

    /**
     * Description     : Removes the first sample of the buffer
     */
    private void removeFirst() {
        if (this.samples.isEmpty()) {
            return;
        }
        // When the first sample's time matches the first gap's gapStart, that gap follows it and
        // is dropped with it. currentIndex is left alone, so callers shift it.
        if (!gaps.isEmpty() && gaps.get(0).gapStart == startTime) {
            gaps.remove(0);
        }
        this.bufferedSize -= this.samples.remove(0).getSize();

        if (this.samples.isEmpty()) {
            reset();
        } else {
            this.startTime = samples.get(0).getTime();
        }
    }

    /**
     * -1 marks start, end and current time as unset. The lists are replaced, not cleared.
     */
    private void reset() {
        this.currentIndex = 0;
        this.bufferEnd = -1;
        this.startTime = -1;
        this.currentTime = -1;
        this.samples = new ArrayList<>();
        this.gaps = new ArrayList<>();
        this.bufferedSize = 0;
    }

    /**
     * Description :   Checks for the next synchronized sample in the buffer.
     *
     * @return index of the sample if a sync sample is found, -1 otherwise
     */
    private int findNextSync() {
        // Starts at 1, so dropping the returned count of head samples always removes at least one
        // sample and leaves a sync sample first.
        for (int i = 1; i < samples.size(); ++i) {
            if (samples.get(i).isSync()) {
                return i;
            }
        }
        return -1;
    }

    void clear() {
        reset();
    }

    long getBufferEnd() {
        return this.bufferEnd;
    }

    @Override
    public synchronized void clean() {
        clear();
    }

    long getLatency() {
        long latency = 0;
        if (this.samples.isEmpty()) {
            latency = 0;
        } else if (currentTime == -1) {
            // While currentTime is unset, the absolute buffer end is returned as the latency.
            latency = bufferEnd;
        } else {
            latency = bufferEnd - currentTime;
        }
        return latency;
    }

    @Override
    public void destroy() {
        clean();
    }

    long getBufferedSize() {
        return this.bufferedSize;
    }

    int getCurrentIndex() {
        return this.currentIndex;
    }

    @Override
    public synchronized List<Long> getBufferedTime() {
        return getBufferedRanges();
    }

    @Override
    public synchronized MediaSample getSample() {
        return nextSample();
    }

    int getSampleCount() {
        return this.samples.size();
    }

    long getStartTime() {
        return this.startTime;
    }

    boolean hasSamples() {
        return !this.samples.isEmpty();
    }

    void appendEndOfStream() {
        // The marker is built from bufferEnd but leaves bufferEnd and bufferedSize unchanged.
        this.samples.add(new EndOfStreamSample(this.bufferEnd));
    }

    void dropFirstSample() {
        removeFirst();
        // Keeps currentIndex on the same sample. At 0 the dropped head had not been read.
        if (currentIndex > 0) {
            --currentIndex;
        }
    }

    synchronized void signalEndOfStream() {
        appendEndOfStream();
    }

    @Override
    public synchronized long seek(long seekTime, SampleSource source) {
        return seekTo(seekTime, source);
    }

    /**
     * Description : Removes the first {@code numSamples} samples
     */

    private void dropFirstSamples(int numSamples) {
        for (int i = 0; i < numSamples; ++i) {
            removeFirst();
        }
    }

    /**
     * Binary search over samples in time order; the list must be non-empty. A sample lies after
     * the target when its midpoint is past the target, and the final pick compares start times,
     * with ties going to the earlier sample. Example: starts 0, 10, 20, 30, each 10 long, target
     * 22. start moves to 1 and end shrinks to 2. Since 22-10=12 exceeds 20-22=-2, index 2 is
     * returned.
     */
    private int findClosestIndex(long sampleTime) {
        int start = 0;
        int end = this.samples.size() - 1;
        while (end - start >= 2) {
            int half = (end - start) / 2;
            int index = start + half;
            MediaSample sample = this.samples.get(index);
            long time = sample.getTime();
            if (time + sample.getDuration() / 2 > sampleTime) {
                end -= half;
            } else {
                start = index;
            }
        }
        if (start == end) {
            return start;
        }
        return sampleTime - this.samples.get(start).getTime() <= this.samples.get(end).getTime() - sampleTime ? start : end;
    }

    private void appendSample(MediaSample newSample) {
        Gap newGap = new Gap();
        // Called only for a sample after bufferEnd that is not contiguous, so a hole is recorded
        // after the current last sample. startTime is unchanged.
        newGap.gapStart = this.samples.get(this.samples.size() - 1).getTime();
        newGap.gapDuration = this.samples.get(this.samples.size() - 1).getDuration();
        newGap.gapEnd = newSample.getTime();


        this.samples.add(newSample);
        this.bufferEnd = newSample.getTime() + newSample.getDuration();
        this.bufferedSize += newSample.getSize();

        this.gaps.add(newGap);
    }

    private void prependSample(MediaSample newSample) {
        Gap newGap = new Gap();
        newGap.gapStart = newSample.getTime();
        newGap.gapDuration = newSample.getDuration();
        newGap.gapEnd = this.samples.get(0).getTime();


        this.samples.add(0, newSample);
        this.startTime = newSample.getTime();
        // Before any read, the new head becomes the read position and sets currentTime. Otherwise
        // the index shifts so it keeps pointing at the same sample.
        if (currentIndex <= 0) {
            this.currentTime = this.startTime;
        } else {
            ++this.currentIndex;
        }
        this.bufferedSize += newSample.getSize();

        this.gaps.add(0, newGap);
    }

    private boolean hasGapAt(MediaSample sample) {
        for (Gap gap : gaps) {
            if (sample.getTime() == gap.gapStart)
                return true;
        }
        return false;
    }

    private Gap findGapFor(MediaSample sample) {
        final long sampleTime = sample.getTime();
        for (Gap gap : gaps) {
            // Matches when the sample time lies in [gapStart, gapEnd] widened by SAMPLE_TOLERANCE.
            // The first match in list order wins.
            if (TimeUtils.isWithin(sampleTime, gap.gapStart, gap.gapEnd, SAMPLE_TOLERANCE))
                return gap;
        }
        return null;
    }

    /**
     * Used for the first sample and for samples continuing the buffer end. No gap is recorded, and
     * startTime and currentTime are set only when the queue is empty.
     */
    private void addInitialSample(MediaSample newSample) {
        this.bufferedSize += newSample.getSize();
        this.bufferEnd = newSample.getTime() + newSample.getDuration();
        if (samples.isEmpty()) {
            this.startTime = newSample.getTime();
            this.currentTime = newSample.getTime();
        }

        samples.add(newSample);
    }

    /**
     * Removes buffered samples that fall in the interval between {@code minTimeToKeep} and {@code maxTimeToKeep}
     *
     * @param minTimeToKeep start time of the interval
     * @param maxTimeToKeep end time of the interval
     */
    public void removeInterval(long minTimeToKeep, long maxTimeToKeep) {
        if (!hasSamples()) {
            return;
        }
        if (minTimeToKeep > maxTimeToKeep) {
            return;
        }
        if (minTimeToKeep > this.bufferEnd || maxTimeToKeep < this.startTime) {
            return;
        }
        // An interval covering the whole buffer clears it. An interval from the head to at most
        // currentTime drops head samples. Anything else trims the tail.
        if ((minTimeToKeep <= this.startTime && maxTimeToKeep >= this.bufferEnd)) {
            clear();
            return;
        } else if (minTimeToKeep <= this.startTime && maxTimeToKeep <= this.currentTime) { //partial removal up to the currently playing time
            // Stops once the head starts at or after maxTimeToKeep or after currentTime. The read
            // position stays on the same sample.
            while (hasSamples() && currentIndex >= 0 && this.startTime < maxTimeToKeep && this.startTime <= this.currentTime) {
                dropFirstSample();
            }
        } else {
            // Partial or full removal, always done from the end.
            while (hasSamples() && this.bufferEnd < maxTimeToKeep && currentIndex < getSampleCount() && minTimeToKeep <= this.bufferEnd) {
                // Tail samples go only while bufferEnd is below maxTimeToKeep and not below
                // minTimeToKeep, and while currentIndex is below the sample count.
                removeLast();
            }
        }

        if (this.samples.isEmpty()) {
            reset();
        }
    }

    /**
     * Drops samples up to the next sync samples until {@code requiredData} bytes are freed.
     *
     * @return true if at least {@code requiredData} was freed
     */
    boolean freeData(long requiredData) {
        // Drops only whole runs before the next sync sample that have already been read
        // (currentIndex >= nextSyncIdx). Example: sync samples at indices 0, 3 and 6 with
        // currentIndex 5. Three samples go and currentIndex becomes 2, then the next sync is at
        // index 3, which is past 2, so the loop stops. With no later sync sample nothing is freed,
        // and the result is true only if requiredData <= 0.
        long startSize = this.bufferedSize;
        int nextSyncIdx;
        nextSyncIdx = findNextSync();
        if (nextSyncIdx == -1) {
            return (startSize - bufferedSize) >= requiredData;
        }
        while (currentIndex >= nextSyncIdx && (startSize - bufferedSize) < requiredData) {
            dropFirstSamples(nextSyncIdx);
            currentIndex -= nextSyncIdx;
            nextSyncIdx = findNextSync();
            if (nextSyncIdx == -1) {
                break;
            }
        }

        return (startSize - bufferedSize) >= requiredData;
    }

    MediaSample nextSample() {
        MediaSample sample = null;
        if (this.hasCurrent()) {
            sample = this.samples.get(this.currentIndex);
            // currentTime becomes the end of the returned sample. Past the last sample nothing
            // changes and null is returned.
            this.currentTime = sample.getTime() + sample.getDuration();
            ++this.currentIndex;
        }
        return sample;
    }

    private boolean tryMergeSample(MediaSample newSample) {
        Gap gap = findGapFor(newSample);
        if (gap == null)
            return false;
        // The sample at gapStart must still be present with exactly that time.
        final int intersectionIndex = findGapIndex(gap);
        if (intersectionIndex == -1)
            return false;
        // A sample starting where the sample before the hole ends fills the hole from the left.
        // Otherwise it splits the hole in two.
        if (canExtendGap(newSample, gap)) {
            return mergeIntoGap(newSample, gap, intersectionIndex);
        } else {
            return splitGap(newSample, gap, intersectionIndex);
        }
    }

    /**
     * Drops samples up to the next sync samples while the buffered duration exceeds {@code time},
     * as long as the next sync sample starts before {@code maxTime}.
     */
    void trimToDuration(long time, long maxTime) {
        // Same head-dropping rule as freeData, driven by the buffered span. It stops before
        // dropping unread samples or when the next sync sample starts at or after maxTime.
        while (time < bufferEnd - startTime) {
            int nextSyncIdx = findNextSync();
            if (nextSyncIdx == -1) {
                break;
            }
            if (currentIndex < nextSyncIdx || samples.get(nextSyncIdx).getTime() >= maxTime) {
                break;
            }
            dropFirstSamples(nextSyncIdx);
            currentIndex -= nextSyncIdx;
        }
    }

    synchronized int addSample(final MediaSample newSample) {
        return insertSample(newSample);
    }

    private long adjustSeekTime(long seekTime) {

        if (!hasSamples()) {
            return seekTime;
        }
        long min = samples.get(0).getTime();
        long shift = seekTime - min;
        // Example with the first sample at 1_000_000: a seek to 500_000 (shift -500_000) becomes
        // 1_000_000. A seek to 200_000 (shift -800_000) is kept and falls outside the range.
        if (shift < 0 && -shift <= MAX_BACKWARD_SHIFT) {
            seekTime = min;
        }
        return seekTime;

    }

    private void logState(String message, final MediaSample sample) {
        describe(message, sample);
    }

    /**
     * Sample insertion method<br>
     * This method is used to insert a new sample in the buffer
     * It handles data insertion on two buffers:<br>
     * the audio and the video buffer
     *
     * @param newSample sample to be added to the buffer
     * @return 0 on success or when the sample is already covered by the buffer, 2 if it could not be placed
     */
    int insertSample(final MediaSample newSample) {
        if (samples.isEmpty()) {
            addInitialSample(newSample);
            return 0;
        }
        // This test runs before the after-end test, so a sample within CONTIGUITY_TOLERANCE of
        // bufferEnd, even one starting slightly before it, is appended without a gap.
        if (this.isContiguous(newSample)) {
            addInitialSample(newSample);
            return 0;
        }

        if (newSample.getTime() < this.startTime) {
            prependSample(newSample);
            return 0;
        }

        if (newSample.getTime() > this.bufferEnd) {
            appendSample(newSample);
            return 0;
        }

        if (tryMergeSample(newSample))
            return 0;

        // A sample inside the buffered span that fits no gap counts as already present. It is not
        // stored, and 0 is still returned.
        if (hasDataAt(newSample.getTime())) {
            return 0;
        }

        return 2;
    }

    /**
     * Seeks to a new time in the buffer
     *
     * @param seekTime target time
     * @return the position reported by {@code other}, the time of the selected sample, or -1 on failure
     */
    public long seekTo(long seekTime, SampleSource other) {

        seekTime = adjustSeekTime(seekTime);

        // A target outside the buffered span can only land on an end-of-stream marker.
        if (!isInRange(seekTime, SAMPLE_TOLERANCE)) {
            return seekToEnd(seekTime, other);
        }
        int closestsampleIdx = -1;
        long closestTime = -1;
        TrackFormat lastFormat = null;
        int i = -1;
        for (MediaSample sample : this.samples) {
            ++i;
            final long time = sample.getTime();
            // Tracks the latest sync sample up to the target. A later non-sync sample whose format
            // differs by reference voids that candidate.
            if (sample.isSync()) {
                closestTime = time;
                closestsampleIdx = i;
                lastFormat = sample.getFormat();
            } else if (sample.getFormat() != lastFormat) {
                closestsampleIdx = -1;
            }

            // Stops at the first sample whose start is within half its duration of the target, or
            // at the first one after it, such as the first sample after a hole.
            if (TimeUtils.isNear(time, seekTime, sample.getDuration() / 2) || time > seekTime) {
                break;
            }
        }

        // If there is no usable sync sample and the scan reached the last sample, the seek fails
        // without moving.
        if (closestsampleIdx == -1 && i >= this.samples.size() - 1) {
            return -1;
        }

        long currentExtractorPosition = -1;
        // The other source is sought before local state changes, so on failure this queue keeps
        // its read position. The sync sample's time is tried first, then the raw target.
        if (other != null) {
            if (closestsampleIdx != -1) {
                currentExtractorPosition = other.seek(this.samples.get(closestsampleIdx).getTime(), null);
            }
            if (currentExtractorPosition == -1) {
                currentExtractorPosition = other.seek(seekTime, null);
            }

            if (currentExtractorPosition == -1) {
                return -1;
            }
        }

        // Without a sync candidate, reading starts at the matched sample itself.
        if (closestsampleIdx == -1) {
            closestsampleIdx = i;
            closestTime = this.samples.get(closestsampleIdx).getTime();
        }
        this.currentIndex = closestsampleIdx;
        this.currentTime = closestTime;

        return currentExtractorPosition != -1 ? currentExtractorPosition : closestTime;
    }

    private boolean canExtendGap(MediaSample newSample, Gap gapToUpdate) {
        return TimeUtils.isNear(newSample.getTime(), gapToUpdate.gapStart + gapToUpdate.gapDuration, CONTIGUITY_TOLERANCE);
    }

    private void removeGapIfFilled(Gap gapToUpdate, int nextSampleIndex) {
        // The hole is closed once its start reaches gapEnd or lies within SAMPLE_TOLERANCE of it.
        if ((gapToUpdate.gapStart + gapToUpdate.gapDuration) > gapToUpdate.gapEnd ||
                TimeUtils.isNear(gapToUpdate.gapStart + gapToUpdate.gapDuration, gapToUpdate.gapEnd, SAMPLE_TOLERANCE)) {
            gaps.remove(gapToUpdate);
        }
    }

    private int findGapIndex(Gap gapToUpdate) {
        int intersectionIndex = findClosestIndex(gapToUpdate.gapStart);
        if (samples.get(intersectionIndex).getTime() != gapToUpdate.gapStart) {
            return -1;
        }
        return intersectionIndex;
    }

    /**
     * Example: gap 0/40/120 and a sample at 40 of length 40 give gap 40/40/120, hole [80,120). A
     * further sample at 80 of length 40 closes the hole and the gap is removed.
     */
    private boolean mergeIntoGap(MediaSample newSample, Gap gapToUpdate, int gapIndex) {
        gapToUpdate.gapStart = newSample.getTime();
        gapToUpdate.gapDuration = newSample.getDuration();
        // An insert at or before the read position shifts currentIndex, so the same sample is read
        // next and the inserted one is not read.
        if (currentIndex > gapIndex) {
            ++currentIndex;
        }
        this.samples.add(gapIndex + 1, newSample);
        this.bufferedSize += newSample.getSize();
        removeGapIfFilled(gapToUpdate, gapIndex + 1 + 1);

        return true;
    }

    /**
     * Describes a sample; empty when there is no sample
     *
     * @param message    message
     * @param toBeAdded  info
     */
    private String formatSample(String message, MediaSample toBeAdded) {
        if (toBeAdded == null) {
            return "";
        }
        return message + " sample time: " + toBeAdded.getTime() + " Pts: " + toBeAdded.getPts() + " Dur: " + toBeAdded.getDuration() + " Synchro: " + toBeAdded.isSync() + " Data: " + toBeAdded.getSize();
    }

    private void logMessage(String message) {
        describe(message, null);
    }

    /**
     * @param newSample Sample to be added
     * @return true if the sample starts at the buffer end, or if the buffer is empty
     */
    private boolean isContiguous(final MediaSample newSample) {
        //add at the end
        if (hasSamples()) {
            return TimeUtils.isNear(newSample.getTime(), this.bufferEnd, CONTIGUITY_TOLERANCE);
        }
        return true;
    }

    private boolean isInRange(long time, long tolerance) {
        if (hasSamples()) {
            return TimeUtils.isWithin(time, startTime, bufferEnd, tolerance);
        }
        return false;
    }

    private boolean hasDataAt(long time) {
        return isInRange(time, SAMPLE_TOLERANCE);
    }

    public List<Long> getBufferedRanges() {
        List<Long> times = new ArrayList<>();
        if (!hasSamples()) {
            return times;
        }

        // Flat list of start/end pairs, which relies on gaps being in time order. Example: samples
        // covering 0-40 and 100-140 give [0, 40, 100, 140].
        times.add(startTime);
        for (Gap gap : gaps) {
            times.add(gap.gapStart + gap.gapDuration);
            times.add(gap.gapEnd);
        }

        times.add(bufferEnd);
        return times;
    }

    /**
     * @param saveTime Time to be put as seek value
     * <p>
     * Seeks to the end of stream when the last sample marks it<br>
     * The new time is set to the end time of the last sample
     */
    private long seekToEnd(long saveTime, SampleSource other) {
        if (this.samples.isEmpty()) {
            return -1;
        }
        // Succeeds only when the last entry is an end-of-stream marker and the other source
        // accepts the seek. Without another source it always fails.
        if (!this.samples.get(this.samples.size() - 1).isEndOfStream()) {
            return -1;
        }

        long currentExtractorPosition = other != null ? other.seek(saveTime, null) : -1;
        if (currentExtractorPosition == -1) {
            return -1;
        }

        this.currentIndex = this.samples.size() - 1;
        this.currentTime = bufferEnd;
        return currentTime;
    }

    /**
     * Example: gap 0/40/200 and a sample at 100 of length 40. The old gap becomes 0/40/100 and the
     * new gap 100/40/200 is placed right after it in the list. Only the new gap is checked for
     * being filled.
     */
    private boolean splitGap(MediaSample newSample, Gap gapToUpdate, int gapIndex) {
        int linkedGapIndex = gaps.indexOf(gapToUpdate);
        Gap newGap = new Gap();
        newGap.gapStart = newSample.getTime();
        newGap.gapDuration = newSample.getDuration();
        newGap.gapEnd = gapToUpdate.gapEnd;
        gapToUpdate.gapEnd = newGap.gapStart;

        this.samples.add(gapIndex + 1, newSample);
        if (currentIndex > gapIndex) {
            ++currentIndex;
        }
        this.bufferedSize += newSample.getSize();

        gaps.add(linkedGapIndex + 1, newGap);
        removeGapIfFilled(newGap, gapIndex + 1 + 1);

        return true;
    }

}
