/*
 * Content resume event whose data map has just the timestamp, in epoch milliseconds from the
 * system clock at the time of creation.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaContentResume(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaContentResumeSchema,
) : Schema {
    companion object {
        private const val mediaContentResumeSchema =
            "iglu:be.zaltator/media_contentresume/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
