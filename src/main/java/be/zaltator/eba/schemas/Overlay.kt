/*
 * Overlay context with an optional id and title, sent under overlayid and overlaytitle; either may
 * be null and is then sent as null.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Overlay(
    val id: String? = null,
    val title: String? = null,
    override val schema: String = overlayContextSchema,
) : Schema {
    companion object {
        private const val overlayContextSchema =
            "iglu:be.zaltator/context_overlay/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "overlayid" to this.id,
        "overlaytitle" to this.title,
    )
}
