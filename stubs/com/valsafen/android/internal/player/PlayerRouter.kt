// Stand-in for the SDK's playback engine (the router to its renderers; a renderer is not rebuilt
// here). It keeps the source and playback state it is told and dispatches the player events for
// them on the RoutingPlayer; like an engine loading a source, it reports a source loaded on a later
// turn of the main looper, and adds the source's text tracks (disabled) to its text track list,
// which reports each added track and each mode change. Once invalidated (licence failure) it stays invalid: it refuses
// setSource and play and dispatches an error event instead.
package com.valsafen.android.internal.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEvent
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.DoneCallback
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackList
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.dispatcher.BaseEventTarget
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.playerevents.InternalErrorEvent
import com.valsafen.android.internal.playerevents.InternalPauseEvent
import com.valsafen.android.internal.playerevents.InternalPlayEvent
import com.valsafen.android.internal.playerevents.InternalPlayingEvent
import com.valsafen.android.internal.playerevents.InternalSeekedEvent
import com.valsafen.android.internal.playerevents.InternalSeekingEvent
import com.valsafen.android.internal.playerevents.InternalSourceChangeEvent
import com.valsafen.android.internal.playerevents.InternalVolumeChangeEvent
import java.util.Date

class PlayerRouter(
    context: Context,
    playerView: FrameLayout,
    config: ValsaFenConfig,
    private val player: RoutingPlayer,
    lifecycleManager: LifecycleManager
) {
    private var source: SourceDescription? = null
    private var invalidCause: ValsaFenException? = null
    private var paused = true
    private var currentTime = 0.0
    private var volume = 1.0
    private var muted = false
    private var playbackRate = 1.0
    private var preload = PreloadType.NONE
    private var currentProgramDateTime: Date? = null
    private val textTracks = TextTracks()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun isInvalid(): Boolean = invalidCause != null

    fun invalidatePlayer(cause: ValsaFenException) {
        invalidCause = cause
        paused = true
        player.dispatchEvent(InternalErrorEvent(Date(), cause))
    }

    fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: DoneCallback) {
        if (refused()) return
        this.source = source
        player.dispatchEvent(InternalSourceChangeEvent(Date()))
        mainHandler.post {
            if (this.source === source) {
                repeat(source?.textTracks?.size ?: 0) { textTracks.add() }
                callback.handleResult()
            }
        }
    }

    fun reset(callback: DoneCallback) {
        source = null
        paused = true
        currentTime = 0.0
        callback.handleResult()
    }

    fun play(callback: DoneCallback?) {
        if (refused()) return
        if (source != null && paused) {
            paused = false
            player.dispatchEvent(InternalPlayEvent(Date()))
            player.dispatchEvent(InternalPlayingEvent(Date()))
        }
        callback?.handleResult()
    }

    fun pause() {
        if (!paused) {
            paused = true
            player.dispatchEvent(InternalPauseEvent(Date(), currentTime))
        }
    }

    fun setCurrentTime(currentTime: Double) {
        player.dispatchEvent(InternalSeekingEvent(Date(), currentTime))
        this.currentTime = currentTime
        player.dispatchEvent(InternalSeekedEvent(Date(), currentTime))
    }

    fun setVolume(volume: Double) {
        this.volume = volume
        player.dispatchEvent(InternalVolumeChangeEvent(Date(), volume))
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        player.dispatchEvent(InternalVolumeChangeEvent(Date(), volume))
    }

    fun setPlaybackRate(playbackRate: Double) {
        this.playbackRate = playbackRate
    }

    fun setPreload(preload: PreloadType) {
        this.preload = preload
    }

    fun setCurrentProgramDateTime(date: Date?) {
        currentProgramDateTime = date
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {}

    fun setRenderingTarget(renderingTarget: RenderingTarget) {}

    fun destroy(callback: DoneCallback) {
        source = null
        paused = true
        callback.handleResult()
    }

    fun getCurrentTime(): Double = currentTime
    fun getDuration(): Double = Double.NaN
    fun getVolume(): Double = volume
    fun isMuted(): Boolean = muted
    fun isPaused(): Boolean = paused
    fun isEnded(): Boolean = false
    fun isSeeking(): Boolean = false
    fun getPlaybackRate(): Double = playbackRate
    fun getPreload(): PreloadType = preload
    fun getCurrentProgramDateTime(): Date? = currentProgramDateTime
    fun getError(): String? = invalidCause?.message
    fun getReadyState(): ReadyState = if (source == null) ReadyState.HAVE_NOTHING else ReadyState.HAVE_METADATA
    fun getTextTracks(): TextTrackList = textTracks
    fun getVideoWidth(): Int = 0
    fun getVideoHeight(): Int = 0
    fun getAbr(): Abr? = null
    fun getHespApi(): HespApi? = null
    fun getMetrics(): Metrics? = null
    fun getAudioTracks(): MediaTrackList<AudioQuality>? = null
    fun getVideoTracks(): MediaTrackList<VideoQuality>? = null
    fun getBuffered(): TimeRanges? = null
    fun getPlayed(): TimeRanges? = null
    fun getSeekable(): TimeRanges? = null

    /** An invalid router answers every source or play with the error again. */
    private fun refused(): Boolean {
        val cause = invalidCause ?: return false
        player.dispatchEvent(InternalErrorEvent(Date(), cause))
        return true
    }

    private class TextTracks : BaseEventTarget<TextTrackListEvent<*>>(), TextTrackList {
        fun add() = changed(Track())

        private fun changed(track: TextTrack) = dispatchEvent(object : TrackListChangeEvent {
            override val track = track
            override fun getType() = TextTrackListEventTypes.TRACKLISTCHANGE
            override fun getDate() = Date()
        })

        private inner class Track : TextTrack {
            override var mode = TextTrackMode.DISABLED
                set(value) {
                    if (field == value) return
                    field = value
                    changed(this)
                }
        }
    }
}
