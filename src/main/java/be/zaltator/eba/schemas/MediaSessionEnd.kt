/*
 * Records when a media session ended, as epoch milliseconds read at construction, and exposes that
 * time as a one-entry map under its schema identifier.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSessionEnd(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaSessionEndSchema,
) : Schema {
    companion object {
        private const val mediaSessionEndSchema =
            "iglu:be.zaltator/media_sessionend/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
