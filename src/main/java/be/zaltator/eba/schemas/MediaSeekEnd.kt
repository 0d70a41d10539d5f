/*
 * Seek end event carrying just a timestamp in epoch milliseconds, taken when the object is built
 * and sent under the key timestamp.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaSeekEnd(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaSeekEndSchema,
) : Schema {
    companion object {
        private const val mediaSeekEndSchema =
            "iglu:be.zaltator/media_seekend/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
