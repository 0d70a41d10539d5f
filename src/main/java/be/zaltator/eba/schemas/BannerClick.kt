/*
 * Banner click event whose only data is its timestamp, in epoch milliseconds taken when the object
 * is built, not when it is sent.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class BannerClick(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = bannerClickSchema,
) : Schema {
    companion object {
        private const val bannerClickSchema =
            "iglu:be.zaltator/banner_click/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
