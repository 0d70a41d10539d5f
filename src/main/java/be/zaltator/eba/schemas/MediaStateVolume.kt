/*
 * Volume state event holding only a timestamp; the volume level itself is not in this map, only
 * the time of the event.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaStateVolume(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaStateVolumeSchema,
) : Schema {
    companion object {
        private const val mediaStateVolumeSchema =
            "iglu:be.zaltator/media_statevolume/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
