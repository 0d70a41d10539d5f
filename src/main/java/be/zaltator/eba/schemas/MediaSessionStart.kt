/*
 * Marks the start of a media session with a timestamp in epoch milliseconds, read from the clock
 * when the object is built unless the caller supplies one.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSessionStart(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaSessionStartSchema,
) : Schema {
    companion object {
        private const val mediaSessionStartSchema =
            "iglu:be.zaltator/media_sessionstart/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
