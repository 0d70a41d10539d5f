/*
 * Holds one banner impression stamped in epoch milliseconds at construction unless a time is
 * given, keeping the schema id outside its map.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

internal data class BannerImpression(
        val timestamp: Long = System.currentTimeMillis(),
        override val schema: String = bannerImpressionSchema,
) : Schema {
    override fun toMap(): Map<String, Any?> = mapOf("timestamp" to timestamp)

    companion object {
        private const val bannerImpressionSchema = "iglu:be.zaltator/banner_impression/jsonschema/1-1-0"
    }
}
