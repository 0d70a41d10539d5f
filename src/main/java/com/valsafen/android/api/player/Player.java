/*
 * The player interface. Getters read playback state, timing, tracks and feature sub-APIs, while
 * setters and play, pause and stop change that state. Most setters, and play, pause and stop, also
 * have an overload that takes a DoneCallback. Its handleResult takes no arguments, so it only
 * signals completion and returns no value. Listeners subscribe through EventDispatcher with the
 * PlayerEventTypes constants.
 */
package com.valsafen.android.api.player;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.api.verizonmedia.VerizonMedia;
import com.valsafen.android.api.vr.VR;
import com.valsafen.android.api.yospace.Yospace;

import java.util.Date;

/**
 * The video player: playback state, source, tracks, integrations and its events.
 */
public interface Player extends EventDispatcher<PlayerEvent> {
    /**
     * Each feature getter here returns the player's object for that feature, such as ads, metrics,
     * VR or Yospace.
     */
    Abr getAbr();

    Ads getAds();

    MediaTrackList<AudioQuality> getAudioTracks();

    TimeRanges getBuffered();

    /**
     * The position as a Date rather than seconds; it is changed through setCurrentProgramDateTime.
     */
    Date getCurrentProgramDateTime();

    /**
     * The position as a double; it is changed through setCurrentTime.
     */
    double getCurrentTime();

    double getDuration();

    String getError();

    HespApi getHespApi();

    Metrics getMetrics();

    double getPlaybackRate();

    TimeRanges getPlayed();

    PreloadType getPreload();

    /**
     * ReadyState is ordered from HAVE_NOTHING up to HAVE_ENOUGH_DATA.
     */
    ReadyState getReadyState();

    TimeRanges getSeekable();

    /**
     * getSource returns the full SourceDescription, and getSrc returns a plain string.
     */
    SourceDescription getSource();

    String getSrc();

    TextTrackStyle getTextTrackStyle();

    TextTrackList getTextTracks();

    VR getVR();

    VerizonMedia getVerizonMedia();

    int getVideoHeight();

    MediaTrackList<VideoQuality> getVideoTracks();

    int getVideoWidth();

    double getVolume();

    Yospace getYospace();

    boolean isAutoplay();

    boolean isEnded();

    boolean isMuted();

    boolean isPaused();

    boolean isSeeking();

    void pause();

    void pause(DoneCallback callback);

    void play();

    void play(DoneCallback callback);

    void stop();

    void stop(DoneCallback callback);

    /**
     * InternalIntegration describes how an added integration declines a call and passes it on.
     */
    void addIntegration(Integration integration);

    void removeIntegration(Integration integration);

    /**
     * This method, setRenderingTarget and the integration methods have no DoneCallback overload.
     */
    void setAspectRatio(AspectRatio aspectRatio);

    void setRenderingTarget(RenderingTarget renderingTarget);

    void setAutoplay(boolean autoplay);

    void setAutoplay(boolean autoplay, DoneCallback callback);

    void setCurrentProgramDateTime(Date currentProgramDateTime);

    void setCurrentProgramDateTime(Date currentProgramDateTime, DoneCallback callback);

    /**
     * Takes a double position, the same form that getCurrentTime returns.
     */
    void setCurrentTime(double currentTime);

    void setCurrentTime(double currentTime, DoneCallback callback);

    void setMuted(boolean muted);

    void setMuted(boolean muted, DoneCallback callback);

    void setPlaybackRate(double playbackRate);

    void setPlaybackRate(double playbackRate, DoneCallback callback);

    void setPreload(PreloadType preload);

    void setPreload(PreloadType preload, DoneCallback callback);

    void setSource(SourceDescription sources);

    void setSource(SourceDescription sources, DoneCallback callback);

    /**
     * Takes a plain string; setSource takes the full description with alternatives and text
     * tracks.
     */
    void setSrc(String src);

    void setSrc(String src, DoneCallback callback);

    void setVolume(double volume);

    void setVolume(double volume, DoneCallback callback);
}
