/*
 * Turns player events into calls on a single Adobe media tracker shared by every player that uses
 * this object. handle dispatches on the event type: state changes drive the session lifecycle,
 * time updates move the playhead, errors are reported, and seek analytics events mark seek start
 * and end. When a session starts, the media object is built from configuration metadata first,
 * with the player's MediaInfo as the fallback. Every tracker call goes through ?., so a null
 * tracker makes them all no-ops.
 */
package be.zaltator.ketnet.ketnet.VrtNuAdobeMediaTracker

import be.zaltator.mobile.lib.data.MediaInfo
import be.zaltator.mobile.lib.model.MediaType
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.getAnalyticsDuration
import be.zaltator.player.core.isLive
import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MediaTracker

object VrtNuAdobeMediaTracker : EventHandler {
    /**
     * Created lazily on the first event that touches it, then reused across all sessions.
     */
    private val tracker: MediaTracker? by lazy { Media.createTracker() }

    override fun dispose() {
        // Only delegates to the interface; the tracker is neither ended nor released here.
        super.dispose()
    }

    override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
        when (event) {
            is VrtPlayerEvent.StateUpdated -> {
                // Uses the configuration carried by the state event, not the handle parameter.
                onPlayerStateUpdated(event.state, event.configuration)
            }

            is VrtPlayerEvent.TimeUpdate -> {
                tracker?.updateCurrentPlayhead(event.currentTime)
            }

            is VrtPlayerEvent.Error -> {
                // The error is identified by the analyticsReference, not by details of the error.
                tracker?.trackError(event.configuration.analyticsReference)
            }

            is VrtPlayerEvent.Analytics -> {
                // Only Seeking and SeekEnd are forwarded; other analytics events are dropped.
                onPlayerSeek(event.event)
            }

            else -> {}
        }
    }

    private fun onPlayerStateUpdated(state: VrtPlayerState, configuration: Configuration) {
        when (state) {
            is VrtPlayerState.Loaded -> {
                val mediaObject = createMediaObject(state.mediaInfo, configuration)
                // Each Loaded state starts a new session with a freshly built media object.
                tracker?.trackSessionStart(mediaObject, configuration.context)
            }

            is VrtPlayerState.Play -> {
                tracker?.trackPlay()
            }

            is VrtPlayerState.Pause -> {
                tracker?.trackPause()
            }

            is VrtPlayerState.Closed -> {
                // Closed ends the session, whereas Ended below only marks the content complete.
                tracker?.trackSessionEnd()
            }

            is VrtPlayerState.Ended -> {
                tracker?.trackComplete()
            }

            else -> {}
        }
    }

    private fun onPlayerSeek(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.Seeking -> {
                tracker?.trackEvent(Media.Event.SeekStart, null, null)
            }

            is AnalyticsEvent.SeekEnd -> {
                tracker?.trackEvent(Media.Event.SeekComplete, null, null)
            }

            else -> {}
        }
    }

    private fun createMediaObject(mediaInfo: MediaInfo?, configuration: Configuration): Map<String, Any?> {
        // Uses the extras "duration" when it parses as a number. A value like "abc" parses to null
        // and falls back to getAnalyticsDuration, then to 0.0.
        val duration: Double = configuration.metaData?.extras?.get("duration")?.toDoubleOrNull() ?: (mediaInfo?.getAnalyticsDuration() ?: 0.0)
        val objectName: String =  configuration.metaData?.analyticsTitle ?: configuration.metaData?.title ?: mediaInfo?.title.orEmpty()
        // Audio is always "aod", even when live; for example, a live audio stream still reports
        // "aod".
        val streamType: String = if (configuration.mediaType == MediaType.Audio) "aod" else if (mediaInfo?.isLive() == true) "live" else "vod"
        val mediaType: Media.MediaType = if (configuration.mediaType == MediaType.Audio) Media.MediaType.Audio else Media.MediaType.Video
        // Uses the extras "adobeMediaId" when present, otherwise the analyticsReference.
        val objectId: String = configuration.metaData?.extras?.get("adobeMediaId") ?: configuration.analyticsReference

        return Media.createMediaObject(objectName, objectId, duration, streamType, mediaType)
    }
}
