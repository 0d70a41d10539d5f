/*
 * Media error event holding only a timestamp in epoch milliseconds; the error details themselves
 * are not part of this map.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaError(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaErrorSchema,
) : Schema {
    companion object {
        private const val mediaErrorSchema =
            "iglu:be.zaltator/media_error/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
