/*
 * Push arrival event whose only data is a timestamp in epoch milliseconds, taken when the object
 * is created unless one is given.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class PushArrival(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = pushArrivalSchema,
) : Schema {
    companion object {
        private const val pushArrivalSchema =
            "iglu:be.zaltator/push_arrival/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
