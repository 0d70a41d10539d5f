// Stand-in for the media codec engine's metrics collector: plain counters and latest latencies.
package com.valsafen.mediacodec.metrics;

public class HespMetricsCollector {
    private static final HespMetricsCollector COLLECTOR = new HespMetricsCollector();

    private int qualityChangesAudio, qualityChangesVideo, removeDataAudioCalls, removeDataVideoCalls;
    private long audioLatency, videoLatency;

    public static HespMetricsCollector getCollector() {
        return COLLECTOR;
    }

    public synchronized void increaseQualityChangeAudio() {
        qualityChangesAudio++;
    }

    public synchronized void increaseQualityChangeVideo() {
        qualityChangesVideo++;
    }

    public synchronized void increaseRemoveDataAudioCalls() {
        removeDataAudioCalls++;
    }

    public synchronized void increaseRemoveDataVideoCalls() {
        removeDataVideoCalls++;
    }

    public synchronized void updateAudioLatency(long latency) {
        audioLatency = latency;
    }

    public synchronized void updateVideoLatency(long latency) {
        videoLatency = latency;
    }
}
