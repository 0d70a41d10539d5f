/*
 * Page impression event holding only a timestamp in epoch milliseconds, read from the system clock
 * when the instance is built.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class PageImpression(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = pageImpressionSchema,
) : Schema {
    companion object {
        private const val pageImpressionSchema =
            "iglu:be.zaltator/page_impression/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
