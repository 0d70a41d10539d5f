/*
 * Unit tests of SampleQueue and BufferPool built from synthetic samples. The queue tests fill a
 * queue, read it with nextSample, then check how seeks, trims, frees and interval removal move the
 * start time and read position, and how out-of-order inserts merge or split the buffered ranges.
 * The pool test checks that only samples inside the set time window are buffered and that removing
 * all time empties it.
 */
package com.valsafen.mediacodec.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsafen.android.internal.sample.MediaSample;
import com.valsafen.mediacodec.playerext.AVSynchronizer;

import org.junit.Test;

import java.util.Arrays;

public class SampleQueueTest {

    /**
     * Time is used for both timestamps; as the range and size checks below show, each sample
     * covers 10 time units and 100 bytes.
     */
    private static MediaSample sample(long time, boolean sync) {
        return new MediaSample(time, time, 10, 100, sync);
    }

    /** Samples 0..90, ten apart, a sync sample every third. */
    private static SampleQueue filledQueue() {
        SampleQueue queue = new SampleQueue(SampleQueue.TrackType.VIDEO);
        for (int i = 0; i < 10; i++) {
            // Every in-order insert returns 0.
            assertEquals(0, queue.insertSample(sample(i * 10, i % 3 == 0)));
        }
        return queue;
    }

    @Test
    public void readsSeeksTrimsAndFrees() {
        SampleQueue queue = filledQueue();
        assertEquals(0, queue.nextSample().getTime());
        assertEquals(10, queue.nextSample().getTime());

        // A seek lands on the last sync sample before the target; outside the buffer it fails.
        assertEquals(60, queue.seekTo(75, null));
        assertEquals(60, queue.nextSample().getTime());
        assertEquals(-1, queue.seekTo(10_000_000, null));

        // Trimming drops whole runs of already-read samples and keeps the read position.
        queue.trimToDuration(50, 1_000);
        assertEquals(60, queue.getStartTime());
        assertEquals(70, queue.nextSample().getTime());

        // Unread data is never freed; once read, the run before the next sync sample goes.
        assertFalse(queue.freeData(100));
        queue.nextSample();
        queue.nextSample();
        assertTrue(queue.freeData(100));
        assertEquals(100, queue.getBufferedSize());
        assertNull(queue.nextSample());

        queue.appendEndOfStream();
        assertTrue(queue.nextSample().isEndOfStream());
    }

    @Test
    public void headRemovalKeepsUnreadSamples() {
        SampleQueue queue = filledQueue();
        for (int i = 0; i < 5; i++) {
            queue.nextSample();
        }
        // Samples 0–40 have been read; removing 0 up to 30 leaves the start at 30, so the end is
        // exclusive, and reading goes on at 50.
        queue.removeInterval(0, 30);
        assertEquals(30, queue.getStartTime());
        assertEquals(50, queue.nextSample().getTime());
    }

    @Test
    public void gapsAreRecordedFilledAndTrimmedFromTheTail() {
        SampleQueue queue = new SampleQueue(SampleQueue.TrackType.AUDIO);
        for (int i = 0; i < 4; i++) {
            queue.insertSample(sample(i * 10, true));
        }
        // Far past 40, so a new range opens.
        queue.insertSample(sample(300_000, true));
        assertEquals(Arrays.asList(0L, 40L, 300_000L, 300_010L), queue.getBufferedRanges());
        // 40 extends the first range to 0–50, and 150,000 opens a range between the other two.
        queue.insertSample(sample(40, true));
        queue.insertSample(sample(150_000, true));
        assertEquals(Arrays.asList(0L, 50L, 150_000L, 150_010L, 300_000L, 300_010L), queue.getBufferedRanges());
        // A seek into a hole lands on the first sample after it, not on the last sync sample.
        assertEquals(150_000, queue.seekTo(100_000, null));

        // The removal covers only the last range.
        queue.removeInterval(200_000, 400_000);
        assertEquals(Arrays.asList(0L, 50L, 150_000L, 150_010L), queue.getBufferedRanges());
    }

    @Test
    public void bufferPoolFiltersByWindowAndFlushes() {
        BufferPool pool = new BufferPool("audio_1", new AVSynchronizer()) {
            @Override
            protected void onBufferUpdated() {
            }
        };
        pool.setRange(1_000_000, 2_000_000);
        // 100,000 lies before the window: the call still returns 0 but nothing is buffered.
        assertEquals(0, pool.queueSample(sample(100_000, true)));
        assertTrue(pool.getBufferedTime().isEmpty());
        assertEquals(0, pool.queueSample(sample(1_000_000, true)));
        assertEquals(0, pool.queueSample(sample(1_000_010, false)));
        // Two samples 10 apart, each lasting 10, give one range 1,000,000–1,000,020.
        assertEquals(Arrays.asList(1_000_000L, 1_000_020L), pool.getBufferedTime());

        MediaSample decoded = sample(1_000_000, true);
        assertEquals(0, pool.setDecodedSample(decoded));
        assertEquals(decoded, pool.getDecodedSample());
        // The decoded sample is held apart; getSample still gives the first queued one.
        assertEquals(1_000_000, pool.getSample().getTime());

        // Removing all time also drops the queued samples.
        pool.removeTimeInterval(0, Long.MAX_VALUE);
        assertTrue(pool.getBufferedTime().isEmpty());
        assertNull(pool.getSample());
    }
}
