/*
 * Defines the events a player sends to its handlers, the states that StateUpdated carries, and the
 * analytics and action payloads. Every event passes its Configuration to the sealed base class, so
 * a handler knows which media the event concerns. Among the states, only Buffering carries a
 * configuration.
 */
package be.zaltator.player.core

import be.zaltator.mobile.lib.data.MediaInfo

/** Everything a player reports; each event carries the configuration it concerns. */
sealed class VrtPlayerEvent(val configuration: Configuration) {
    /**
     * VrtPlayerUiController shows a spinner for Loading and Buffering, playing for Play, and
     * paused for Pause, Ended and Stop.
     */
    class StateUpdated(val state: VrtPlayerState, config: Configuration) : VrtPlayerEvent(config)
    class SourceChanged(config: Configuration) : VrtPlayerEvent(config)
    class Error(val error: String?, config: Configuration, val exception: Exception? = null) : VrtPlayerEvent(config)
    class MediaError(val exception: Exception, config: Configuration) : VrtPlayerEvent(config)
    class Analytics(val event: AnalyticsEvent, config: Configuration) : VrtPlayerEvent(config)
    class AdStart(config: Configuration, val adInfo: AdInfo) : VrtPlayerEvent(config)
    class AdSkip(config: Configuration, val adInfo: AdInfo) : VrtPlayerEvent(config)
    class AdEnd(config: Configuration, val adInfo: AdInfo) : VrtPlayerEvent(config)
    class AdLoaded(config: Configuration) : VrtPlayerEvent(config)
    class AdBreakStart(config: Configuration) : VrtPlayerEvent(config)
    class AdBreakEnd(config: Configuration, val playlist: List<Any>? = null) : VrtPlayerEvent(config)
    class QualityChange(val description: String, config: Configuration) : VrtPlayerEvent(config)
    class VolumeChanged(val isMuted: Boolean, val newVolume: Float, config: Configuration) : VrtPlayerEvent(config)
    class WillEnterPiP(config: Configuration) : VrtPlayerEvent(config)
    class WillExitPiP(config: Configuration) : VrtPlayerEvent(config)
    class PresentationModeChanged(config: Configuration, val presentationMode: VrtVideoPresentationMode) : VrtPlayerEvent(config)
    class MetaDataUpdated(val metaData: MetaData?, config: Configuration) : VrtPlayerEvent(config)
    class PlaylistUpdate(val count: Int, val index: Int, val hasNext: Boolean, val hasPrevious: Boolean, config: Configuration) : VrtPlayerEvent(config)
    class DurationChanged(val duration: Double?, config: Configuration) : VrtPlayerEvent(config)
    class Action(val action: PlayerAction, config: Configuration) : VrtPlayerEvent(config)
    class TextTrackVisibilityChanged(val isVisible: Boolean, config: Configuration) : VrtPlayerEvent(config)

    /** Position and duration in seconds; duration is null while unknown. */
    class TimeUpdate(
        val currentTime: Double,
        durationSec: Double?,
        config: Configuration,
        val currentPlaylist: List<Any>? = null
    ) : VrtPlayerEvent(config) {
        val duration: Double? = durationSec
    }
}

/**
 * Object states are singletons and can be matched by equality. Class states are new instances on
 * each report, so they must be matched with is.
 */
sealed class VrtPlayerState {
    object None : VrtPlayerState()
    object Loading : VrtPlayerState()
    class Loaded(val mediaInfo: MediaInfo?) : VrtPlayerState()
    /**
     * isAdPlaying is stored under the name the player controller uses, isPlayingAd.
     */
    class Play(val durationSec: Double?, val isLive: Boolean, isAdPlaying: Boolean) : VrtPlayerState() {
        val isPlayingAd: Boolean = isAdPlaying
    }
    class Pause(val currentTime: Double, val durationSec: Double?, isAdPlaying: Boolean) : VrtPlayerState() {
        val isPlayingAd: Boolean = isAdPlaying
    }
    object Stop : VrtPlayerState()
    /**
     * abortedTheoError is false unless the reporting player sets it.
     */
    class Ended(val abortedTheoError: Boolean = false) : VrtPlayerState()
    object Closed : VrtPlayerState()
    class Buffering(val config: Configuration) : VrtPlayerState()
}

sealed class AnalyticsEvent {
    /**
     * Times are in seconds, as in VrtPlayerController. Seeking needs a duration, while SeekEnd
     * accepts null.
     */
    class Seeking(val seekStartTime: Double, val duration: Double) : AnalyticsEvent()
    class SeekEnd(val time: Double, val duration: Double?) : AnalyticsEvent()
}

/**
 * AudioConfiguration allows both of these actions by default.
 */
sealed class PlayerAction {
    object NextTrack : PlayerAction()
    object PreviousTrack : PlayerAction()
}
