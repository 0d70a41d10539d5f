/*
 * Content pause event with one field, the timestamp in epoch milliseconds, sent under the key
 * timestamp and never null.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaContentPause(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaContentPauseSchema,
) : Schema {
    companion object {
        private const val mediaContentPauseSchema =
            "iglu:be.zaltator/media_contentpause/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
