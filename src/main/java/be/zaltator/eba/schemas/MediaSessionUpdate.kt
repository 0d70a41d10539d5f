/*
 * Carries the time of a media session update; toMap yields a single timestamp entry, and the
 * schema identifier defaults to a fixed constant.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSessionUpdate(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaSessionUpdateSchema,
) : Schema {
    companion object {
        private const val mediaSessionUpdateSchema =
            "iglu:be.zaltator/media_sessionupdate/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
