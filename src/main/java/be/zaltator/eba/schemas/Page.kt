/*
 * Page context with an optional id, title, type and url, each sent under a page-prefixed key; a
 * default Page() sends all four keys with null values.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Page(
    val id: String? = null,
    val title: String? = null,
    val type: String? = null,
    val url: String? = null,
    override val schema: String = pageContextSchema,
) : Schema {
    companion object {
        private const val pageContextSchema =
            "iglu:be.zaltator/context_page/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "pageid" to this.id,
        "pagetitle" to this.title,
        "pagetype" to this.type,
        "pageurl" to this.url,
    )
}
