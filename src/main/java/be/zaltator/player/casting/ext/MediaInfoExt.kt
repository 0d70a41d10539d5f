package be.zaltator.player.casting.ext

import be.zaltator.player.casting.VrtCastMediaInfo
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata

/** Key of the analytics session id in the custom data the receiver reports. */
const val UCR_MEDIA_SESSION_ID = "ucrMediaSessionId"

/** Null when the media has no content id. */
fun MediaInfo.toVrtCastMediaInfo(): VrtCastMediaInfo? {
    val id = contentId ?: return null
    val sessionId = customData?.optString(UCR_MEDIA_SESSION_ID)?.takeIf { it.isNotEmpty() }
    return VrtCastMediaInfo(id, metadata?.getString(MediaMetadata.KEY_TITLE), sessionId)
}
