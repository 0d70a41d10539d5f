/*
 * Push open event carrying just a timestamp, the system clock in epoch milliseconds at
 * construction, under the key timestamp.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class PushOpen(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = pushOpenSchema,
) : Schema {
    companion object {
        private const val pushOpenSchema =
            "iglu:be.zaltator/push_open/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
