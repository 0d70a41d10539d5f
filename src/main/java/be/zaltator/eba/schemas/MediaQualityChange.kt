/*
 * Quality change event: a required reason string plus a timestamp in epoch milliseconds that
 * defaults to construction time; reason comes first in the constructor.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaQualityChange(
    val reason: String,
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaQualityChangeSchema,
) : Schema {
    companion object {
        private const val mediaQualityChangeSchema =
            "iglu:be.zaltator/media_qualitychange/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
        "reason" to this.reason,
    )
}
