/*
 * Ad resume event with a timestamp in epoch milliseconds, taken from the system clock when built;
 * pass a value to record another time.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaAdResume(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaAdResumeSchema,
) : Schema {
    companion object {
        private const val mediaAdResumeSchema =
            "iglu:be.zaltator/media_adresume/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
