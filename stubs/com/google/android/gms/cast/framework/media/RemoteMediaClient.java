// Stand-in (part of the Cast framework stand-in, see com.google.android.gms.cast.framework.CastContext):
// the cast device's player. It plays what it is loaded with: state, position by the clock
// (SystemClock), volume, mute, rate and active tracks, and calls back the registered callbacks and
// progress listeners; media with a known duration finishes at its end.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMediaClient {
    public abstract static class Callback {
        public void onStatusUpdated() {}
        public void onMetadataUpdated() {}
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;

    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long positionAtRealtime;
    private double playbackRate = 1.0;
    private double volume = 1.0;
    private boolean muted;
    private long[] activeTrackIds = new long[0];

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void addProgressListener(ProgressListener listener, long updateIntervalMs) {
        progressListeners.put(listener, updateIntervalMs);
        schedule();
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaQueueItem getCurrentItem() {
        return mediaInfo == null ? null : new MediaQueueItem.Builder(mediaInfo).build();
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean isBuffering() {
        return playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isLiveStream() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    /**
     * This is always false in this stub, whereas the real client reads from the device's status
     * whether an ad break is playing.
     */
    public boolean isPlayingAd() {
        return false;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : Math.max(0, mediaInfo.getStreamDuration());
    }

    public long getApproximateStreamPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += (long) ((SystemClock.elapsedRealtime() - positionAtRealtime) * playbackRate);
        }
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /**
     * This is always 0 here, whereas the real client takes the live seekable range from the
     * device's status.
     */
    public long getApproximateLiveSeekableRangeStart() {
        return 0;
    }

    public long getApproximateLiveSeekableRangeEnd() {
        return isLiveStream() ? getApproximateStreamPosition() : getStreamDuration();
    }

    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) return null;
        try {
            MediaStatus status = new MediaStatus(new JSONObject().put("mediaSessionId", 1));
            MediaStatus.Writer writer = status.getWriter();
            writer.setMediaInfo(mediaInfo);
            writer.setPlayerState(playerState);
            writer.setIdleReason(idleReason);
            writer.setStreamPosition(getApproximateStreamPosition());
            writer.setPlaybackRate(playbackRate);
            writer.setStreamVolume(volume);
            writer.setMute(muted);
            writer.setActiveTrackIds(activeTrackIds);
            return status;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Nothing is sent to a device. The media counts as loaded at once and goes straight to playing
     * or paused, while the real client sends a load request and returns a pending result.
     */
    public void load(MediaInfo info, MediaLoadOptions options) {
        mediaInfo = info;
        positionMs = Math.max(0, options.getPlayPosition());
        if (options.getActiveTrackIds() != null) activeTrackIds = options.getActiveTrackIds();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        for (Callback c : callbacks) c.onMetadataUpdated();
        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void play() {
        if (mediaInfo != null && playerState == MediaStatus.PLAYER_STATE_PAUSED) setState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() {
        if (isPlaying()) setState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void stop() {
        if (mediaInfo == null || playerState == MediaStatus.PLAYER_STATE_IDLE) return;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
    }

    public void seek(MediaSeekOptions options) {
        positionMs = Math.max(0, options.getPosition());
        positionAtRealtime = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public void setStreamVolume(double level) {
        volume = level;
        notifyStatus();
    }

    public void setStreamMute(boolean mute) {
        muted = mute;
        notifyStatus();
    }

    public void setPlaybackRate(double rate) {
        positionMs = getApproximateStreamPosition();
        positionAtRealtime = SystemClock.elapsedRealtime();
        playbackRate = rate;
        notifyStatus();
    }

    public void setActiveMediaTracks(long[] trackIds) {
        activeTrackIds = trackIds;
        notifyStatus();
    }

    /** Called when the session ends: no more callbacks. */
    public void release() {
        handler.removeCallbacks(tick);
        callbacks.clear();
        progressListeners.clear();
    }

    private void setState(int state) {
        positionMs = getApproximateStreamPosition();
        positionAtRealtime = SystemClock.elapsedRealtime();
        playerState = state;
        notifyStatus();
        schedule();
    }

    private void notifyStatus() {
        for (Callback c : callbacks) c.onStatusUpdated();
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (isPlaying()) {
            // One timer serves all progress listeners, at the interval of the first one added
            // (1000 ms when there are none), whereas the real client calls each listener at its
            // own interval.
            handler.postDelayed(tick, progressListeners.isEmpty() ? 1000 : progressListeners.values().iterator().next());
        }
    }

    private void tick() {
        long position = getApproximateStreamPosition();
        long duration = getStreamDuration();
        for (ProgressListener l : progressListeners.keySet().toArray(new ProgressListener[0])) {
            l.onProgressUpdated(position, duration);
        }
        if (duration > 0 && position >= duration) {
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            setState(MediaStatus.PLAYER_STATE_IDLE);
        } else {
            schedule();
        }
    }
}
