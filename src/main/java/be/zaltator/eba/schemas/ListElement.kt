/*
 * List element context: the optional id, title and position of an element in a list, each sent
 * under a listelement-prefixed key and as null when unset.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class ListElement(
    val id: String? = null,
    val title: String? = null,
    val position: Int? = null,
    override val schema: String = listElementContextSchema,
) : Schema {
    companion object {
        private const val listElementContextSchema =
            "iglu:be.zaltator/context_listelement/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "listelementid" to this.id,
        "listelementtitle" to this.title,
        "listelementposition" to this.position,
    )
}
