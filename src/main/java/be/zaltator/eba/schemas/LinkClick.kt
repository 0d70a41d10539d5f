/*
 * Link click event carrying only a timestamp in epoch milliseconds, fixed when the object is
 * built; copy() keeps that same value.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class LinkClick(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = linkClickSchema,
) : Schema {
    companion object {
        private const val linkClickSchema =
            "iglu:be.zaltator/link_click/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
