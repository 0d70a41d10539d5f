/*
 * Bridges a video player's event stream to the app's own VrtPlayerEvent callbacks. On construction
 * the proxy subscribes itself to a fixed set of player event types and to the text-track list
 * change event. When the configuration carries an ad setup, it also subscribes to ad events and
 * hands the ad source setup the same send function. Each incoming event is matched by runtime type
 * in handleEvent, combined with current player readings such as duration, live status or ad
 * playback, and passed to every registered listener together with the configuration. destroy
 * undoes the same subscriptions and drops the listeners; loaded-data notices go to a single
 * separate callback instead of the listener set.
 */
package be.zaltator.player.video.valsafen

import be.zaltator.player.core.AdInfo
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.VrtVideoPresentationMode
import be.zaltator.player.video.VideoAds
import be.zaltator.player.video.ext.isLivestream
import be.zaltator.player.video.ext.toPlaylistItems
import be.zaltator.player.video.model.VideoConfiguration

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBeginEvent
import com.valsafen.android.api.event.ads.AdBreakBeginEvent
import com.valsafen.android.api.event.ads.AdBreakEndEvent
import com.valsafen.android.api.event.ads.AdEndEvent
import com.valsafen.android.api.event.ads.AdErrorEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.player.DurationChangeEvent
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.LoadStartEvent
import com.valsafen.android.api.event.player.LoadedDataEvent
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.PresentationModeChange
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.event.player.VolumeChangeEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent
import com.valsafen.android.api.player.Player
import com.valsafen.android.api.player.PresentationMode
import com.valsafen.android.api.player.track.texttrack.TextTrackMode

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Registration happens in the initializer, so events can reach send as soon as construction
 * finishes; a listener added afterwards does not receive anything dispatched before its
 * addListener call.
 */
class TheoEventListenerProxy(
    private val player: Player,
    private val config: VideoConfiguration,
) : EventListener<Event<*>> {

    /**
     * A copy-on-write set lets send iterate while a listener is added or the set is cleared,
     * without a ConcurrentModificationException. Adding the same lambda instance twice keeps one
     * entry, so it runs once per event.
     */
    private val playerEventListeners: CopyOnWriteArraySet<(VrtPlayerEvent) -> Unit> =
        CopyOnWriteArraySet()
    /**
     * Only one loaded-data callback is held, and a later setLoadedDataEventListener call replaces
     * the earlier one. destroy leaves it in place.
     */
    private var loadedDataEventListener: (() -> Unit)? = null

    /**
     * The player event types registered in init and removed again in destroy, with the text-track
     * and ad registrations.
     */
    private val events: List<EventType<out PlayerEvent<*>>> = listOf(
        PlayerEventTypes.PLAY,
        PlayerEventTypes.PLAYING,
        PlayerEventTypes.PAUSE,
        PlayerEventTypes.TIMEUPDATE,
        PlayerEventTypes.SEEKING,
        PlayerEventTypes.SEEKED,
        PlayerEventTypes.ENDED,
        PlayerEventTypes.VOLUMECHANGE,
        PlayerEventTypes.ERROR,
        PlayerEventTypes.WAITING,
        PlayerEventTypes.DURATIONCHANGE,
        PlayerEventTypes.SOURCECHANGE,
        PlayerEventTypes.LOADSTART,
        PlayerEventTypes.LOADEDDATA,
        PlayerEventTypes.PRESENTATIONMODECHANGE,
    )

    /**
     * Ad event types are registered only when config.ad is non-null. destroy checks the same
     * condition, so registration and removal stay paired.
     */
    private val adEvents = listOf(
        AdsEventTypes.AD_BEGIN,
        AdsEventTypes.AD_END,
        AdsEventTypes.AD_BREAK_BEGIN,
        AdsEventTypes.AD_BREAK_END,
        AdsEventTypes.AD_ERROR,
    )

    init {
        // The same object is registered for every type, so all of these events arrive in
        // handleEvent and are told apart there.
        events.forEach { eventType: EventType<out PlayerEvent<*>> ->
            player.addEventListener(eventType, this)
        }
        player.textTracks.addEventListener(TextTrackListEventTypes.TRACKLISTCHANGE, this)

        // With no ad configuration, no ad listeners are added and no ad source is configured.
        config.ad?.let {
            adEvents.forEach {
                player.ads.addEventListener(it, this)
            }

            // send is passed as the callback, so anything VideoAds emits reaches the same listener
            // set as player events.
            VideoAds.configureSource(
                player.ads,
                config,
                ::send,
            )
        }
    }

    fun addListener(listener: (VrtPlayerEvent) -> Unit) {
        playerEventListeners.add(listener)
    }

    private fun clearListeners() {
        playerEventListeners.clear()
    }

    fun setLoadedDataEventListener(listener: () -> Unit) {
        loadedDataEventListener = listener
    }

    /**
     * Mirrors init with the same type lists and the same listener instance, so each removal
     * matches an earlier add. Once the set is cleared, any event still delivered produces no
     * callbacks.
     */
    fun destroy() {
        clearListeners()
        events.forEach { eventType ->
            player.removeEventListener(eventType, this)
        }
        player.textTracks.removeEventListener(TextTrackListEventTypes.TRACKLISTCHANGE, this)
        config.ad?.let {
            adEvents.forEach { player.ads.removeEventListener(it, this) }
        }
    }

    override fun handleEvent(event: Event<*>) {
        // An event whose type has no branch below is ignored without any output.
        when (event) {
            is PlayingEvent -> {
                // A NaN duration, for example before the media length is known, is reported as
                // null instead of being passed on.
                val durationSec = player.duration.takeIf { !it.isNaN() }
                val isLive = player.isLivestream()
                val isAdPlaying = player.ads.isPlaying
                send(
                    VrtPlayerEvent.StateUpdated(
                        state = VrtPlayerState.Play(
                            durationSec = durationSec,
                            isLive = isLive,
                            isAdPlaying = isAdPlaying,
                        ),
                        config = config,
                    ),
                )
            }

            is PauseEvent -> {
                // A pause within 0.1 s of the end is swallowed. For example, duration 120.0 and
                // currentTime 119.95 differ by 0.05, so no Pause state is sent. If duration is NaN
                // the difference is NaN, the comparison is false, and a Pause is sent.
                if ((player.duration - event.currentTime) < 0.1) {
                    // We're most likely going to get an ended event.
                } else {
                    val currentTime = event.currentTime
                    val durationSec = player.duration.takeIf { !it.isNaN() }
                    val isAdPlaying = player.ads.isPlaying
                    send(
                        VrtPlayerEvent.StateUpdated(
                            state = VrtPlayerState.Pause(
                                currentTime = currentTime,
                                durationSec = durationSec,
                                isAdPlaying = isAdPlaying,
                            ),
                            config = config,
                        ),
                    )
                }
            }

            is TimeUpdateEvent -> {
                // Runs on every time update and rebuilds the playlist items from player state each
                // time.
                send(
                    VrtPlayerEvent.TimeUpdate(
                        currentTime = event.currentTime,
                        durationSec = player.duration.takeIf { !it.isNaN() },
                        config = config,
                        currentPlaylist = player.toPlaylistItems(),
                    ),
                )
            }

            is SeekingEvent -> {
                // Unlike SeekEnd below, the raw duration is passed here, so a NaN duration reaches
                // the analytics event unchanged.
                send(
                    VrtPlayerEvent.Analytics(
                        AnalyticsEvent.Seeking(
                            seekStartTime = event.currentTime,
                            duration = player.duration,
                        ),
                        config,
                    ),
                )
            }

            is SeekedEvent -> send(
                VrtPlayerEvent.Analytics(
                    AnalyticsEvent.SeekEnd(event.currentTime, duration = player.duration.takeIf { !it.isNaN() }),
                    config,
                ),
            )

            is EndedEvent -> send(
                VrtPlayerEvent.StateUpdated(
                    state = VrtPlayerState.Ended(abortedTheoError = false),
                    config = config,
                ),
            )

            is ErrorEvent -> {
                // Uses a fixed text when the error object has no message; the error object itself
                // is still passed along.
                val details = event.errorObject.message ?: "ValsaFen error"
                send(VrtPlayerEvent.Error(details, config, event.errorObject))
            }

            is AdBeginEvent -> {
                // An AdBeginEvent that carries no ad sends nothing.
                event.ad?.let { ad ->
                    val durationSec = ad.adBreak?.maxDuration?.toDouble()
                    // The position is 1-based, the ad's index in its break plus one: the second ad
                    // of three gives 2. When the break or its ad list is missing the position is
                    // 1. When the id is not found, indexOfFirst gives -1, so the position becomes
                    // 0.
                    val adIndex =
                        ad.adBreak?.ads?.indexOfFirst { it.id == ad.id }?.plus(1)
                            ?: 1
                    // The count falls back to 1 when the ad has no break information, so a lone ad
                    // reads as 1 of 1.
                    val adsCount = ad.adBreak?.ads?.size ?: 1

                    send(
                        VrtPlayerEvent.AdStart(
                            config,
                            AdInfo(
                                durationSec = durationSec,
                                position = adIndex,
                                max = adsCount,
                                id = ad.id,
                            ),
                        ),
                    )
                }
            }

            is AdEndEvent -> {
                // Derived the same way as for AdBeginEvent, so the start and end of one ad carry
                // matching AdInfo.
                event.ad?.let { ad ->
                    val durationSec = ad.adBreak?.maxDuration?.toDouble()
                    val adIndex =
                        ad.adBreak?.ads?.indexOfFirst { it.id == ad.id }?.plus(1)
                            ?: 1
                    val adsCount = ad.adBreak?.ads?.size ?: 1

                    send(
                        VrtPlayerEvent.AdEnd(
                            config,
                            AdInfo(
                                durationSec = durationSec,
                                position = adIndex,
                                max = adsCount,
                                id = ad.id,
                            ),
                        ),
                    )
                }
            }

            is AdBreakBeginEvent -> {
                send(VrtPlayerEvent.AdBreakStart(config))
            }

            is AdBreakEndEvent -> {
                // The current playlist items are attached once a break ends.
                send(VrtPlayerEvent.AdBreakEnd(config, player.toPlaylistItems()))
            }

            is AdErrorEvent -> {
                // Unlike player errors, no error object is passed, only text built from the
                // event's error and ad.
                send(
                    VrtPlayerEvent.Error(
                        "ValsaFen Ad error: ${event.error} (ad: ${event.ad})",
                        config,
                    ),
                )
            }

            is VolumeChangeEvent -> {
                // The muted flag is read from the player, while the volume comes from the event
                // and is converted to Float.
                send(
                    VrtPlayerEvent.VolumeChanged(
                        isMuted = player.isMuted,
                        newVolume = event.volume.toFloat(),
                        config = config,
                    ),
                )
            }

            is WaitingEvent -> {
                send(
                    VrtPlayerEvent.StateUpdated(
                        state = VrtPlayerState.Buffering(config),
                        config = config,
                    ),
                )
            }

            is LoadStartEvent -> {
                // NOOP
            }

            is LoadedDataEvent -> {
                // Called directly instead of through send; nothing happens when no callback has
                // been set.
                loadedDataEventListener?.invoke()
            }

            is DurationChangeEvent -> {
                // The event's duration is passed as is, without the NaN filtering used elsewhere.
                send(
                    VrtPlayerEvent.DurationChanged(
                        duration = event.duration,
                        config = config,
                    ),
                )
            }

            is SourceChangeEvent -> {
                send(
                    VrtPlayerEvent.SourceChanged(config),
                )
            }

            is TrackListChangeEvent -> {
                // Uses the mode of the track carried by the event. SHOWING maps to visible, HIDDEN
                // and DISABLED both map to not visible, and any other mode sends nothing.
                when (event.track.mode) {
                    TextTrackMode.SHOWING -> {
                        send(
                            VrtPlayerEvent.TextTrackVisibilityChanged(
                                isVisible = true,
                                config = config,
                            ),
                        )
                    }

                    TextTrackMode.HIDDEN -> {
                        send(
                            VrtPlayerEvent.TextTrackVisibilityChanged(
                                isVisible = false,
                                config = config,
                            ),
                        )
                    }

                    TextTrackMode.DISABLED -> {
                        send(
                            VrtPlayerEvent.TextTrackVisibilityChanged(
                                isVisible = false,
                                config = config,
                            ),
                        )
                    }

                    else -> { /* no-op */ }
                }
            }

            is PresentationModeChange -> {
                // Each of the three presentation modes has its own counterpart, so every mode
                // change is forwarded.
                val mode = when (event.presentationMode) {
                    PresentationMode.INLINE -> VrtVideoPresentationMode.Inline
                    PresentationMode.FULLSCREEN -> VrtVideoPresentationMode.FullScreen
                    PresentationMode.PICTURE_IN_PICTURE -> VrtVideoPresentationMode.PiP
                }
                send(
                    VrtPlayerEvent.PresentationModeChanged(
                        config = config,
                        presentationMode = mode,
                    ),
                )
            }
        }
    }

    /**
     * Listeners run synchronously on the thread that delivered the event, in set iteration order.
     * An exception from one listener propagates out of handleEvent and skips the listeners after
     * it.
     */
    private fun send(event: VrtPlayerEvent) {
        playerEventListeners.forEach { listener -> listener(event) }
    }
}
