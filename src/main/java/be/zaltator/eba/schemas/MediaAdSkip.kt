/*
 * Ad skip event whose map contains only the timestamp, so two skips built in the same millisecond
 * are equal data objects.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaAdSkip(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaAdSkipSchema,
) : Schema {
    companion object {
        private const val mediaAdSkipSchema =
            "iglu:be.zaltator/media_adskip/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
