/*
 * A Player that keeps no state and performs no work, so it can be handed out wherever a Player or
 * an event dispatcher is expected. Object getters return null, numeric getters return 0 and
 * boolean queries return false. Commands and setters return at once and never invoke the
 * DoneCallback they receive. Listeners and integrations passed in are dropped, so no event ever
 * reaches a caller, and callers must check every object it returns for null.
 */
package com.valsafen.android.internal.player;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.api.player.track.texttrack.TextTrackStyle;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.api.verizonmedia.VerizonMedia;
import com.valsafen.android.api.vr.VR;
import com.valsafen.android.api.yospace.Yospace;
import com.valsafen.android.internal.bridge.MessageBridge;
import com.valsafen.android.internal.dispatcher.PlayerEventDispatcher;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.common.WebViewScriptExecutor;
import com.valsafen.android.internal.lifecycle.LifecycleManager;
import com.valsafen.android.internal.texttrack.InternalTextTrackList;
import com.valsafen.android.internal.util.webinterceptor.WebRequestInterceptor;

import java.util.Date;

/**
 * A NoOpPlayer provides a simple empty implementation: every method does nothing and returns a default value.
 */

public class NoOpPlayer implements Player, InternalEventDispatcher<PlayerEvent> {

    /**
     * None of the five arguments is stored or touched, so nulls may be passed for any of them and
     * this object keeps no reference to the bridge, executor, dispatcher, config or interceptor.
     */
    public NoOpPlayer(
        final MessageBridge messageBridge,
        final WebViewScriptExecutor javaScript,
        final PlayerEventDispatcher playerEventDispatcher,
        final ValsaFenConfig config,
        final WebRequestInterceptor webRequestInterceptor) {
    }

    /**
     * Fixed at false, since there is no playback here to continue.
     */
    public boolean shouldContinuePlayback() {
        return false;
    }

    /**
     * Returns null rather than the config given to the constructor, which was not kept.
     */
    public ValsaFenConfig getConfig() {
        return null;
    }


    @Override
    public Abr getAbr() { return null; }

    @Override
    public Ads getAds() { return null; }

    @Override
    public MediaTrackList<AudioQuality> getAudioTracks() { return null; }

    @Override
    public TimeRanges getBuffered() { return null; }

    @Override
    public Date getCurrentProgramDateTime() { return null; }

    /**
     * Position, duration, rate and volume all read as 0, so a caller cannot tell this apart from a
     * real player at position zero by these values alone.
     */
    @Override
    public double getCurrentTime() { return 0; }

    @Override
    public void setCurrentTime(final double currentTime) { }

    /**
     * The callback is dropped and never invoked, so code that waits on it to go on is not resumed.
     * The same holds for every DoneCallback overload in this class.
     */
    @Override
    public void setCurrentTime(final double currentTime, final DoneCallback callback) { }

    @Override
    public double getDuration() { return 0; }

    @Override
    public String getError() { return null; }

    @Override
    public HespApi getHespApi() { return null; }

    /**
     * No script executor exists here, so this returns null.
     */
    public WebViewScriptExecutor getJavaScript() { return null; }

    @Override
    public String getJsRef() { return null; }

    public LifecycleManager getLifeCycleManager() {return null; }

    @Override
    public Metrics getMetrics() { return null; }

    @Override
    public double getPlaybackRate() { return 0; }

    @Override
    public void setPlaybackRate(final double playbackRate) { }

    @Override
    public void setPlaybackRate(final double playbackRate, final DoneCallback callback) { }

    @Override
    public TimeRanges getPlayed() { return null; }

    @Override
    public PreloadType getPreload() { return null; }

    /**
     * Null rather than a ReadyState constant, so a switch statement over the result throws
     * NullPointerException.
     */
    @Override
    public ReadyState getReadyState() { return null;  }

    @Override
    public void setRenderingTarget(RenderingTarget renderingTarget) {}

    @Override
    public TimeRanges getSeekable() { return null; }

    @Override
    public SourceDescription getSource() { return null; }

    @Override
    public String getSrc() { return null; }

    @Override
    public TextTrackStyle getTextTrackStyle() { return null; }

    /**
     * Declared with the narrower internal list type, but it returns null like the other track
     * getters.
     */
    @Override
    public InternalTextTrackList getTextTracks() { return null; }

    @Override
    public VR getVR() { return null; }

    @Override
    public VerizonMedia getVerizonMedia() { return null; }

    @Override
    public int getVideoHeight() { return 0; }

    @Override
    public MediaTrackList<VideoQuality> getVideoTracks() { return null; }

    @Override
    public int getVideoWidth() { return 0; }

    @Override
    public double getVolume() { return 0; }

    @Override
    public void setVolume(final double volume) { }

    @Override
    public void setVolume(final double volume, final DoneCallback callback) { }

    @Override
    public Yospace getYospace() { return null; }

    @Override
    public boolean isAutoplay() { return false; }

    @Override
    public boolean isEnded() { return false; }

    @Override
    public boolean isMuted() { return false; }

    /**
     * Both isPaused and isEnded give false, so code that branches on either sees a player that is
     * neither paused nor finished.
     */
    @Override
    public boolean isPaused() { return false; }

    @Override
    public boolean isSeeking() { return false; }

    @Override
    public void pause() { }

    @Override
    public void pause(final DoneCallback callback) { }

    @Override
    public void play() { }

    @Override
    public void play(final DoneCallback callback) { }

    @Override
    public void setAutoplay(final boolean autoplay) { }

    @Override
    public void setAutoplay(final boolean autoplay, final DoneCallback callback) { }

    @Override
    public void setCurrentProgramDateTime(final Date currentProgramDateTime) { }

    @Override
    public void setCurrentProgramDateTime(final Date currentProgramDateTime, final DoneCallback callback) { }

    @Override
    public void setMuted(final boolean muted) { }

    @Override
    public void setMuted(final boolean muted, final DoneCallback callback) { }

    @Override
    public void setPreload(final PreloadType preload) { }

    @Override
    public void setPreload(final PreloadType preload, final DoneCallback callback) { }

    @Override
    public void setSource(final SourceDescription sources) { }

    @Override
    public void setSource(final SourceDescription sources, final DoneCallback callback) { }

    @Override
    public void setSrc(final String src) { }

    @Override
    public void setSrc(final String src, final DoneCallback callback) { }

    @Override
    public void stop() { }

    @Override
    public void stop(final DoneCallback callback) { }

    @Override
    public void setAspectRatio(final AspectRatio aspectRatio) {}

    /**
     * The integration is neither stored nor set up, so it receives no calls, and removeIntegration
     * has nothing to undo.
     */
    @Override
    public void addIntegration(final Integration integration) {

    }

    @Override
    public void removeIntegration(final Integration integration) {

    }

    /**
     * Listeners are not recorded, so none is ever called and removeEventListener has nothing to
     * remove.
     */
    @Override
    public <T extends PlayerEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener) {

    }

    @Override
    public <T extends PlayerEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {

    }

    /**
     * There is no dispatcher to hand out, so callers get null.
     */
    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return null;
    }

    /**
     * Holds no resources, so this can be called any number of times, before or after any other
     * method.
     */
    public void destroy() {}
}
