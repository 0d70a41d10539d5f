/*
 * List impression event with a single timestamp field, in epoch milliseconds, defaulting to the
 * time the instance is created rather than sent.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class ListImpression(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = listImpressionSchema,
) : Schema {
    companion object {
        private const val listImpressionSchema =
            "iglu:be.zaltator/list_impression/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
