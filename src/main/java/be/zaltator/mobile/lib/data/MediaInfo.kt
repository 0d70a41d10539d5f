package be.zaltator.mobile.lib.data

/**
 * What the media services answer for a media reference. duration is in seconds, null when
 * unknown; streamUrl is the URL the player plays.
 */
data class MediaInfo(
    val title: String?,
    val duration: Double?,
    val live: Boolean,
    val streamUrl: String?
)
