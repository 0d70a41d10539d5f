/*
 * Overlay click event whose data is one timestamp, in epoch milliseconds, fixed at the moment this
 * object is constructed.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class OverlayClick(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = overlayClickSchema,
) : Schema {
    companion object {
        private const val overlayClickSchema =
            "iglu:be.zaltator/overlay_click/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
