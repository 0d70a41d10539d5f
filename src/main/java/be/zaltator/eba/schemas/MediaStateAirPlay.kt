/*
 * Stamps a media state event with its creation time in milliseconds; copy() keeps that original
 * time unless a new one is passed.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaStateAirPlay(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaStateAirPlaySchema,
) : Schema {
    companion object {
        private const val mediaStateAirPlaySchema =
            "iglu:be.zaltator/media_stateairplay/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
