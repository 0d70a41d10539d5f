/*
 * Link context with an optional id and title under the keys linkid and linktitle; unset values are
 * sent as null.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Link(
    val id: String? = null,
    val title: String? = null,
    override val schema: String = linkContextSchema,
) : Schema {
    companion object {
        private const val linkContextSchema =
            "iglu:be.zaltator/context_link/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "linkid" to this.id,
        "linktitle" to this.title,
    )
}
