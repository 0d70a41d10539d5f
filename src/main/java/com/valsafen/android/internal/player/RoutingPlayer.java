/*
 * Routes each Player call between a PlayerRouter, which drives the underlying playback, and a list
 * of integrations that may answer or act first. setSource closes a gate: integrations and the
 * router are reset, the source passes through the integrations from the last added to the first,
 * and the result goes to the router. Once the router reports completion the gate opens, and play,
 * pause and seek calls queued in the meantime replay in order. Time, duration and paused state
 * come from the first integration that answers, else from the router. destroy drops queued calls
 * and listeners, then removes every integration once the router has finished.
 */
package com.valsafen.android.internal.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.cast.Cast;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.api.player.RequestCallback;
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
import com.valsafen.android.internal.InternalIntegration;
import com.valsafen.android.internal.ads.AdsManager;
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration;
import com.valsafen.android.internal.castapi.CastManager;
import com.valsafen.android.internal.dispatcher.BaseEventTarget;
import com.valsafen.android.internal.license2.LicenseManager;
import com.valsafen.android.internal.lifecycle.LifecycleManager;
import com.valsafen.android.internal.playerevents.InternalPlayerEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class RoutingPlayer extends BaseEventTarget<PlayerEvent> implements Player {

    private static final String TAG = "ValsaFen";

    /**
     * Kept for getConfig and passed again to the router on every setSourceInternal.
     */
    private final ValsaFenConfig config;

    private final LifecycleManager lifecycleManager;

    private final PlayerRouter playerRouter;

    private final AdsManager ads;

    /**
     * The source last handed to the router. It is set to null at the start of setSource and stays
     * null until the integrations have passed their result on.
     */
    private SourceDescription source = null;

    private boolean autoPlay = false;

    /**
     * Order matters: getters ask integrations in the order they were added, while the source
     * pipeline visits them in reverse.
     */
    private final List<InternalIntegration> integrations;

    /**
     * play, pause and setCurrentTime calls made while sourceSetCompleted is false, held in arrival
     * order. They are replayed once the source is set, and dropped by setSource and destroy.
     */
    private final List<Runnable> listOfMethods = new ArrayList<Runnable>();

    private final LicenseManager licenseHandler;

    /**
     * Gate for the deferred calls: false from construction and from each setSource until the
     * router reports the source set.
     */
    private boolean sourceSetCompleted = false;

    private TextTrackStyle textTrackStyle;

    /**
     * Null until a CAST integration of the internal cast type is added, and null again after a
     * CAST integration is removed.
     */
    private CastManager cast;

    public RoutingPlayer(final Context context,
                         final FrameLayout playerView,
                         final ValsaFenConfig config,
                         final LifecycleManager lifecycleManager) {
        this.config = config;
        this.lifecycleManager = lifecycleManager;
        // The router receives this object, so it can reach back into the player.
        this.playerRouter = new PlayerRouter(context, playerView, config, this, lifecycleManager);
        this.ads = new AdsManager();
        this.integrations = new ArrayList<>();
        this.licenseHandler = new LicenseManager(this, config);
        // A license is chosen at construction; setSource chooses again for each new source.
        licenseHandler.selectLicense();
    }

    /**
     * <p>Destroy the player and clean up all callbacks.</p>
     */
    public void destroy() {
        destroy(null);
    }

    public void destroy(final DoneCallback callback) {
        // The listener is registered before DESTROY is dispatched, so it is among those the
        // dispatch reaches, and it removes every player and ads listener only then.
        addEventListener(PlayerEventTypes.DESTROY, event -> {
            removeAllEventListeners();
            ads.removeAllEventListeners();
        });
        dispatchEvent(new InternalPlayerEvent(PlayerEventTypes.DESTROY, new Date()));
        // Deferred calls are dropped so none can run against a destroyed router.
        listOfMethods.clear();
        lifecycleManager.removeAllListeners();
        // Integrations are removed only inside the router's completion callback, and the caller's
        // callback runs after them.
        playerRouter.destroy(() -> {
            removeAllIntegrations();

            if (null != callback) {
                callback.handleResult();
            }
        });
    }

    @Override
    public Abr getAbr() {
        return playerRouter.getAbr();
    }

    @Override
    public Ads getAds() {
        return this.ads;
    }

    @Override
    public MediaTrackList<AudioQuality> getAudioTracks() {
        return playerRouter.getAudioTracks();
    }

    @Override
    public TimeRanges getBuffered() {
        return playerRouter.getBuffered();
    }

    public Cast getCast() { return this.cast; }

    public ValsaFenConfig getConfig() {
        return config;
    }

    @Override
    public Date getCurrentProgramDateTime() {
        return playerRouter.getCurrentProgramDateTime();
    }

    @Override
    public double getCurrentTime() {
        // Each integration reports -1 when it has no time to offer, and the first other value
        // wins. With integrations returning -1 and then 12.5, the result is 12.5. If all return
        // -1, the router's time is used.
        for (InternalIntegration integration : integrations) {
            double time = integration.getCurrentTime();
            if (-1 != time) {
                return time;
            }
        }
        return getCurrentTimeInternal();
    }

    /**
     * Reads the router directly, skipping integrations, for code that needs the position of the
     * underlying playback.
     */
    public double getCurrentTimeInternal() {
        return playerRouter.getCurrentTime();
    }

    @Override
    public double getDuration() {
        // Same first-answer rule as getCurrentTime: -1 from an integration means it defers.
        for (InternalIntegration integration : integrations) {
            double duration = integration.getDuration();
            if (-1 != duration) {
                return duration;
            }
        }
        return getDurationInternal();
    }

    public double getDurationInternal() {
        return playerRouter.getDuration();
    }

    @Override
    public String getError() {
        return playerRouter.getError();
    }

    @Override
    public HespApi getHespApi() {
        return playerRouter.getHespApi();
    }

    public LifecycleManager getLifeCycleManager() {
        return this.lifecycleManager;
    }

    @Override
    public Metrics getMetrics() {
        return playerRouter.getMetrics();
    }

    @Override
    public double getPlaybackRate() {
        return playerRouter.getPlaybackRate();
    }

    @Override
    public TimeRanges getPlayed() {
        return playerRouter.getPlayed();
    }

    @Override
    public PreloadType getPreload() {
        return playerRouter.getPreload();
    }

    @Override
    public ReadyState getReadyState() {
        return playerRouter.getReadyState();
    }

    @Override
    public TimeRanges getSeekable() {
        return playerRouter.getSeekable();
    }

    @Override
    public SourceDescription getSource() {
        return source;
    }

    @Override
    public String getSrc() {
        // A null source, as left by stop or during a source change, throws inside this chain and
        // yields the empty string instead.
        try {
            return this.source.getSources().get(0).getSrc();
        } catch (NullPointerException e) {
            return "";
        }
    }

    @Override
    public TextTrackStyle getTextTrackStyle() {
        return textTrackStyle;
    }

    @Override
    public TextTrackList getTextTracks() {
        return playerRouter.getTextTracks();
    }

    @Override
    public VR getVR() {
        // Logs and returns null on every call, as do getVerizonMedia and getYospace.
        Log.e(TAG, "Trying to do getVR(), but VR feature is not available in this build. " +
                "Returning null.");
        return null;
    }

    @Override
    public VerizonMedia getVerizonMedia() {
        Log.e(TAG, "Trying to do getVerizonMedia(), but VerizonMedia feature is not available in this build. " +
                "Returning null.");
        return null;
    }

    @Override
    public int getVideoHeight() {
        return playerRouter.getVideoHeight();
    }

    @Override
    public MediaTrackList<VideoQuality> getVideoTracks() {
        return playerRouter.getVideoTracks();
    }

    @Override
    public int getVideoWidth() {
        return playerRouter.getVideoWidth();
    }

    @Override
    public double getVolume() {
        return playerRouter.getVolume();
    }

    @Override
    public Yospace getYospace() {
        Log.e(TAG, "Trying to do getYospace(), but Yospace feature is not available in this build. " +
                "Returning null.");
        return null;
    }

    public void invalidatePlayer(ValsaFenException cause) {
        playerRouter.invalidatePlayer(cause);
    }

    @Override
    public boolean isAutoplay() {
        return autoPlay;
    }

    @Override
    public boolean isEnded() {
        return playerRouter.isEnded();
    }

    @Override
    public boolean isMuted() {
        return playerRouter.isMuted();
    }

    @Override
    public boolean isPaused() {
        for (InternalIntegration integration : integrations) {
            // An integration returns null when it has no opinion; the first non-null Boolean
            // decides, and the router is asked only if all return null.
            Boolean paused = integration.isPaused();
            if (null != paused) {
                return paused;
            }
        }
        return playerRouter.isPaused();
    }

    @Override
    public boolean isSeeking() {
        return playerRouter.isSeeking();
    }

    @Override
    public void pause() {
        pause(null);
    }

    @Override
    public void pause(final DoneCallback callback) {
        // Before the source is set, the call is queued whole, and on replay it re-enters here and
        // checks the gate again.
        if (!sourceSetCompleted) {
            deferUntilSourceSet(() -> pause(callback));
            return;
        }
        // The compound OR still calls pause on every integration. If any returns true, the router
        // is not paused and the callback runs directly. With integrations giving false then true,
        // done ends true.
        boolean done = false;
        for (final InternalIntegration integration : integrations) {
            done |= integration.pause();
        }
        if (!done) {
            pauseInternal(callback);
        } else if (null != callback) {
            callback.handleResult();
        }
    }

    /**
     * The router call is made before the callback, with no wait for the router to confirm the
     * pause.
     */
    public void pauseInternal(final DoneCallback callback) {
        playerRouter.pause();
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void play() {
        play(null);
    }

    @Override
    public void play(final DoneCallback callback) {
        // Same gate as pause: queued until the source is set, then re-entered.
        if (!sourceSetCompleted) {
            deferUntilSourceSet(() -> play(callback));
            return;
        }
        boolean done = false;
        for (final InternalIntegration integration : integrations) {
            done |= integration.play();
        }
        if (!done) {
            playInternal(callback);
        } else if (null != callback) {
            callback.handleResult();
        }
    }

    /**
     * Unlike pauseInternal, the callback goes to the router, which decides when it runs.
     */
    public void playInternal(final DoneCallback callback) {
        playerRouter.play(callback);
    }

    @Override
    public void addIntegration(Integration integration) {
        if (integration == null) {
            return;
        }
        // The cast requires every Integration passed in to be an InternalIntegration; any other
        // type throws ClassCastException.
        final InternalIntegration internalIntegration = (InternalIntegration) integration;
        this.integrations.add(internalIntegration);
        this.lifecycleManager.addListener(internalIntegration);
        // Ad integrations are shared with AdsManager, and a CAST integration gets a new
        // CastManager only if it is the internal cast type. Any other type is only listed and set
        // up.
        switch(integration.getType()) {
            case GOOGLE_IMA:
            case GOOGLE_DAI:
                this.ads.addIntegration(internalIntegration);
                break;
            case CAST:
                if (internalIntegration instanceof InternalCastIntegration) {
                    this.cast = new CastManager((InternalCastIntegration) internalIntegration);
                }
                break;
        }
        // setup runs last, after the integration is in the list and receiving lifecycle events.
        internalIntegration.setup();
    }

    @Override
    public void removeIntegration(Integration integration) {
        if (integration == null) {
            return;
        }
        final InternalIntegration internalIntegration = (InternalIntegration) integration;
        // The integration is destroyed before it is detached from ads or cast, and after it leaves
        // the list and the lifecycle listeners.
        this.integrations.remove(internalIntegration);
        this.lifecycleManager.removeListener(internalIntegration);
        internalIntegration.destroy();
        switch(integration.getType()) {
            case GOOGLE_IMA:
            case GOOGLE_DAI:
                this.ads.removeIntegration(internalIntegration);
                break;
            // getCast no longer returns a manager of the removed integration.
            case CAST:
                this.cast = null;
                break;
            default:
                break;
        }
    }

    private void removeAllIntegrations() {
        // iterate over a copy, removeIntegration modifies the list
        for (InternalIntegration integration : new ArrayList<>(integrations)) {
            removeIntegration(integration);
        }
        // Empties the list even if an integration was not matched by remove.
        integrations.clear();
    }

    @Override
    public void setAspectRatio(AspectRatio aspectRatio) {
        playerRouter.setAspectRatio(aspectRatio);
    }

    @Override
    public void setAutoplay(boolean autoplay) {
        setAutoplay(autoplay, null);
    }

    @Override
    public void setAutoplay(boolean autoplay, DoneCallback callback) {
        // resumeAutoplay starts playback at once when a source is set and the player is paused, so
        // turning autoplay on mid-session can play immediately.
        this.autoPlay = autoplay;
        resumeAutoplay();
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setCurrentProgramDateTime(Date currentProgramDateTime) {
        setCurrentProgramDateTime(currentProgramDateTime, null);
    }

    @Override
    public void setCurrentProgramDateTime(Date currentProgramDateTime, DoneCallback callback) {
        // Unlike setCurrentTime, this is neither gated nor offered to integrations, and goes
        // straight to the router.
        playerRouter.setCurrentProgramDateTime(currentProgramDateTime);
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setCurrentTime(final double currentTime) {
        setCurrentTime(currentTime, null);
    }

    @Override
    public void setCurrentTime(final double currentTime, final DoneCallback callback) {
        if (!sourceSetCompleted) {
            deferUntilSourceSet(() -> setCurrentTime(currentTime, callback));
            return;
        }
        // Every integration is offered the seek. If any returns true, the router is not moved and
        // the callback runs directly.
        boolean done = false;
        for (final InternalIntegration integration : integrations) {
            done |= integration.setCurrentTime(currentTime);
        }
        if (!done) {
            setCurrentTimeInternal(currentTime, callback);
        } else if (null != callback) {
            callback.handleResult();
        }
    }

    public void setCurrentTimeInternal(double currentTime, DoneCallback callback) {
        playerRouter.setCurrentTime(currentTime);
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setMuted(boolean muted) {
        setMuted(muted, null);
    }

    @Override
    public void setMuted(boolean muted, DoneCallback callback) {
        // Mute and volume are applied to the router and then to every integration, with no way for
        // an integration to take the call over.
        playerRouter.setMuted(muted);
        for (final InternalIntegration integration : integrations) {
            integration.setMuted(muted);
        }
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setPlaybackRate(double playbackRate) {
        setPlaybackRate(playbackRate, null);
    }

    @Override
    public void setPlaybackRate(double playbackRate, DoneCallback callback) {
        playerRouter.setPlaybackRate(playbackRate);
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setPreload(PreloadType preload) {
        setPreload(preload, null);
    }

    @Override
    public void setPreload(PreloadType preload, DoneCallback callback) {
        playerRouter.setPreload(preload);
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void setRenderingTarget(RenderingTarget renderingTarget) {
        playerRouter.setRenderingTarget(renderingTarget);
    }

    @Override
    public void setSource(SourceDescription sources) {
        setSource(sources, null);
    }

    @Override
    public void setSource(SourceDescription sources, DoneCallback callback) {
        // Clearing the source first makes getSource return null and getSrc return the empty string
        // until the new source arrives.
        this.source = null;
        // License selection is skipped once the router is invalid.
        if (!playerRouter.isInvalid()) {
            licenseHandler.selectSourceLicense(sources);
        }
        // Closing the gate and dropping the queue means calls queued for an earlier source never
        // run against this one.
        sourceSetCompleted = false;
        listOfMethods.clear();
        for (InternalIntegration integration: integrations) {
            integration.reset();
        }
        // The integration pipeline starts only after the router has finished resetting.
        playerRouter.reset(() -> setSourceThroughIntegrations(sources, callback));
    }

    @Override
    public void setSrc(String src) {
        setSrc(src, null);
    }

    @Override
    public void setSrc(String src, DoneCallback callback) {
        throw new RuntimeException("Function not implemented: setSrc");
    }

    public void setTextTrackStyle(TextTrackStyle textTrackStyle) {
        this.textTrackStyle = textTrackStyle;
    }

    @Override
    public void setVolume(double volume) {
        setVolume(volume, null);
    }

    @Override
    public void setVolume(double volume, DoneCallback callback) {
        playerRouter.setVolume(volume);
        for (final InternalIntegration integration : integrations) {
            integration.setVolume(volume);
        }
        if (callback != null) {
            callback.handleResult();
        }
    }

    @Override
    public void stop() {
        stop(null);
    }

    @Override
    public void stop(DoneCallback callback) {
        // Stop is a change to a null source: the gate closes, queued calls are dropped and the
        // null passes through every integration to the router.
        setSource(null, callback);
    }

    /**
     * Calls run in the order added; nothing bounds the list while the gate is closed.
     */
    private void deferUntilSourceSet(final Runnable method) {
        listOfMethods.add(method);
    }

    private void resumeAutoplay() {
        // Plays only when all three hold: a source exists, the player reports paused, and autoplay
        // is on.
        if (null != source && isPaused() && autoPlay) {
            play();
        }
    }

    private void setSourceThroughIntegrations(SourceDescription sources, DoneCallback callback) {
        // A Stack pops the last added integration first. With A then B added, B gets the source, A
        // gets B's output, and A's output reaches setSourceInternal.
        final Stack<InternalIntegration> integrationStack = new Stack<>();
        integrationStack.addAll(integrations);
        passSourceThroughIntegrations(sources, integrationStack,
                sourceDescription -> setSourceInternal(sourceDescription, callback));

    }

    // Each integration may replace the source before it is handed to the next one.
    private void passSourceThroughIntegrations(final SourceDescription sources,
                                               final Stack<InternalIntegration> integrations,
                                               final RequestCallback<SourceDescription> callback) {
        // An empty stack, including the case of no integrations at all, hands the current source
        // straight on.
        if (integrations.empty()) {
            callback.handleResult(sources);
        } else {
            final InternalIntegration integration = integrations.pop();
            // Recursion continues only when the integration calls back, so one that never calls
            // back stops the source from reaching the router.
            integration.setSource(sources, filteredSources -> passSourceThroughIntegrations(filteredSources, integrations, callback));
        }
    }

    public void setSourceInternal(final SourceDescription source, final DoneCallback callback) {
        // The filtered source is stored before the router is asked to load it.
        this.source = source;
        playerRouter.setSource(source, config, () -> {
            // The gate opens before the caller's callback, so calls that callback makes run at
            // once instead of being queued.
            sourceSetCompleted = true;
            if (callback != null) {
                callback.handleResult();
            }
            // By index: a replayed call's callback may stop or set a new source, which closes the
            // gate and drops or queues calls; the replay then ends and leaves the list to them.
            for (int i = 0; sourceSetCompleted && i < listOfMethods.size(); i++) {
                listOfMethods.get(i).run();
            }
            if (sourceSetCompleted) {
                listOfMethods.clear();
            }
            // Runs after the replay, so an explicit play or pause among the queued calls is seen
            // before autoplay checks isPaused.
            resumeAutoplay();
        });
    }
}
