/*
 * Buffer start event; the data sent is a single timestamp key with the epoch milliseconds at which
 * the instance was constructed.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaBufferStart(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaBufferStartSchema,
) : Schema {
    companion object {
        private const val mediaBufferStartSchema =
            "iglu:be.zaltator/media_bufferstart/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
