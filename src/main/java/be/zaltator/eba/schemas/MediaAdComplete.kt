/*
 * Ad complete event sent with only a timestamp; like the other event schemas it uses a 1-1-0
 * schema URI, while the contexts use 1-0-0.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaAdComplete(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaAdCompleteSchema,
) : Schema {
    companion object {
        private const val mediaAdCompleteSchema =
            "iglu:be.zaltator/media_adcomplete/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
