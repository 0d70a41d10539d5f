package be.zaltator.player.casting

import be.zaltator.player.core.ChromecastMediaType
import be.zaltator.player.core.ChromecastSenderInfo

/** Cast session and remote playback events, as VrtCastManager reports them. */
sealed class VrtCastEvent {
    object SessionStarting : VrtCastEvent()
    object SessionStarted : VrtCastEvent()
    object SessionStartFailed : VrtCastEvent()
    object SessionSuspended : VrtCastEvent()
    object SessionResuming : VrtCastEvent()
    object SessionResumed : VrtCastEvent()
    object SessionResumeFailed : VrtCastEvent()
    object SessionEnding : VrtCastEvent()
    object SessionEnded : VrtCastEvent()
    data class RemoteMediaClientStateUpdated(val state: VrtRemoteMediaClientState, val mediaInfo: VrtCastMediaInfo) : VrtCastEvent()
    data class ProgressUpdate(val progressMs: Long, val durationMs: Long, val mediaInfo: VrtCastMediaInfo) : VrtCastEvent()
    data class RemoteMediaClientMediaInfoUpdated(val mediaInfo: VrtCastMediaInfo) : VrtCastEvent()
}

fun interface VrtCastEventHandler {
    fun handle(event: VrtCastEvent)
}

enum class VrtRemoteMediaClientState { Loading, Buffering, Playing, Paused, Finished, Closed }

/** The media the receiver plays; ucrMediaSessionId is the analytics session id it reports. */
data class VrtCastMediaInfo(val contentId: String, val title: String?, val ucrMediaSessionId: String?)

/** Custom data of a cast load; the field names are the JSON keys the receiver reads. */
data class VideoCastMessage(
    val mediaServices: String,
    val skinName: String,
    val videoIdentityToken: String?,
    val userServicesIdentityToken: String?,
    val streamDefs: List<Map<String, String?>>,
    val useTablet: Boolean,
    val displayName: String,
    val pssid: String?,
    val mediaType: ChromecastMediaType,
    val senderInfo: ChromecastSenderInfo?,
    val ebaStartSessionId: String?,
    val ebaDebuggerCode: String?
)
