/*
 * Represents a mute state event whose only payload is a millisecond timestamp, set at construction
 * and returned by toMap as one entry.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaStateMute(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaStateMuteSchema,
) : Schema {
    companion object {
        private const val mediaStateMuteSchema =
            "iglu:be.zaltator/media_statemute/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
