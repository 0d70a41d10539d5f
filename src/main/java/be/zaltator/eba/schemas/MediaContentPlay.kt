/*
 * Content play event; its only data is a timestamp set at construction, so an instance built early
 * reports that earlier time.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaContentPlay(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaContentPlaySchema,
) : Schema {
    companion object {
        private const val mediaContentPlaySchema =
            "iglu:be.zaltator/media_contentplay/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
