// Stand-in for the media codec engine's audio/video synchronizer (a renderer clock, not rebuilt
// here). It keeps the ranges and latencies the buffers report and a playback clock the engine sets.
package com.valsafen.mediacodec.playerext;

public class AVSynchronizer {
    private long audioStart = -1, audioEnd = -1, videoStart = -1, videoEnd = -1;
    private long audioLatency, videoLatency;
    private long currentTime;

    public void removeVideo() {
        videoStart = videoEnd = -1;
    }

    public void removeAudio() {
        audioStart = audioEnd = -1;
    }

    public void setAudioSourceRange(long start, long end) {
        audioStart = start;
        audioEnd = end;
    }

    public void setVideoSourceRange(long start, long end) {
        videoStart = start;
        videoEnd = end;
    }

    public void setAudioSourceLatency(long latency) {
        audioLatency = latency;
    }

    public void setVideoLatency(long latency) {
        videoLatency = latency;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void drmStart() {
    }
}
