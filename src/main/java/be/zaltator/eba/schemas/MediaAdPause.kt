/*
 * Ad pause event; its data map holds one non-null key, timestamp, the epoch milliseconds at which
 * this object was created.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaAdPause(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaAdPauseSchema,
) : Schema {
    companion object {
        private const val mediaAdPauseSchema =
            "iglu:be.zaltator/media_adpause/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
