/*
 * List click event whose data is only the timestamp, in epoch milliseconds read from the system
 * clock at construction unless passed in.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class ListClick(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = listClickSchema,
) : Schema {
    companion object {
        private const val listClickSchema =
            "iglu:be.zaltator/list_click/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
