/*
 * Overlay impression event carrying a timestamp only; its toMap result is typed non-null, unlike
 * the context schemas that allow null values.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class OverlayImpression(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = overlayImpressionSchema,
) : Schema {
    companion object {
        private const val overlayImpressionSchema =
            "iglu:be.zaltator/overlay_impression/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
