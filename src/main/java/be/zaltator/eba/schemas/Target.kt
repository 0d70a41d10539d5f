/*
 * Target context with an optional id, url and type, sent under targetid, targeturl and targettype;
 * a default Target() sends all three as null values.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Target(
    val id: String? = null,
    val url: String? = null,
    val type: String? = null,
    override val schema: String = targetContextSchema,
) : Schema {
    companion object {
        private const val targetContextSchema =
            "iglu:be.zaltator/context_target/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "targetid" to this.id,
        "targeturl" to this.url,
        "targettype" to this.type,
    )
}
