/*
 * Holds a media session's identifiers and playback position and flattens them to a map with
 * lowercase keys, tagged by a default schema identifier that the caller may override.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSession(
    val id: String,
    val originalMediaSessionId: String?,
    val previousMediaSessionId: String?,
    val mediaPlayhead: Int,
    val markerTime: Int?,
    val markerPercentage: Float?,
    override val schema: String = mediaSessionContextSchema,
) : Schema {
    companion object {
        private const val mediaSessionContextSchema =
            "iglu:be.zaltator/context_mediasession/jsonschema/1-1-2"
    }

    /**
     * Null fields stay in the map as entries with null values instead of being left out.
     */
    override fun toMap(): Map<String, Any?> = mapOf(
        "mediasessionid" to this.id,
        "originalmediasessionid" to this.originalMediaSessionId,
        "previousmediasessionid" to this.previousMediaSessionId,
        "mediaplayhead" to this.mediaPlayhead,
        "markertime" to this.markerTime,
        "markerpercentage" to this.markerPercentage,
    )
}
