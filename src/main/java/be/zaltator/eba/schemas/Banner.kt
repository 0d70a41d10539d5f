/*
 * Banner context carrying an optional id and title; both default to null and are then still sent
 * as keys with null values.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Banner(
    val id: String? = null,
    val title: String? = null,
    override val schema: String = bannerContextSchema,
) : Schema {
    companion object {
        private const val bannerContextSchema =
            "iglu:be.zaltator/context_banner/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "bannerid" to this.id,
        "bannertitle" to this.title,
    )
}
