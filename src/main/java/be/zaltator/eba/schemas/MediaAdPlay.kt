/*
 * Ad play event carrying only a timestamp; passing a different schema to the constructor sends the
 * same map under that URI instead.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaAdPlay(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaAdPlaySchema,
) : Schema {
    companion object {
        private const val mediaAdPlaySchema =
            "iglu:be.zaltator/media_adplay/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
