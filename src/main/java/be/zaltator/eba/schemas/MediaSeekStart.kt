/*
 * Seek start event whose single data field is the timestamp, defaulting to the system clock in
 * epoch milliseconds at construction.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSeekStart(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaSeekStartSchema,
) : Schema {
    companion object {
        private const val mediaSeekStartSchema =
            "iglu:be.zaltator/media_seekstart/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
