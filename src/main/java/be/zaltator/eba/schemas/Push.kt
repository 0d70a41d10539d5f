/*
 * Push context with an optional id and title, sent as pushid and pushtitle; unset values default
 * to null and are still sent.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Push(
    val id: String? = null,
    val title: String? = null,
    override val schema: String = pushContextSchema,
) : Schema {
    companion object {
        private const val pushContextSchema =
            "iglu:be.zaltator/context_push/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "pushid" to this.id,
        "pushtitle" to this.title,
    )
}
