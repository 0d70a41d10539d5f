/*
 * List context with an optional id, title and free-text type; inside this package the class name
 * takes precedence over kotlin.collections.List unless that is imported or qualified.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class List(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    override val schema: String = listContextSchema,
) : Schema {
    companion object {
        private const val listContextSchema =
            "iglu:be.zaltator/context_list/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "listid" to this.id,
        "listtitle" to this.title,
        "listtype" to this.type,
    )
}
