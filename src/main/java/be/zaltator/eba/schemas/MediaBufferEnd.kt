/*
 * Buffer end event holding only its creation timestamp in epoch milliseconds; the buffering span
 * itself is not computed here.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaBufferEnd(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaBufferEndSchema,
) : Schema {
    companion object {
        private const val mediaBufferEndSchema =
            "iglu:be.zaltator/media_bufferend/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
