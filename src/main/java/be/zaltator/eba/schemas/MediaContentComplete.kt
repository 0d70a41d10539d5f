/*
 * Content complete event carrying only a timestamp, read from System.currentTimeMillis when the
 * object is built unless the caller supplies one.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaContentComplete(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaContentCompleteSchema,
) : Schema {
    companion object {
        private const val mediaContentCompleteSchema =
            "iglu:be.zaltator/media_contentcomplete/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
