/*
 * Records a media state event whose timestamp defaults to the current epoch milliseconds, and
 * toMap exports only that value under the key "timestamp".
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaStateChromecast(
    val timestamp: Long = System.currentTimeMillis(),
    override val schema: String = mediaStateChromecastSchema,
) : Schema {
    companion object {
        private const val mediaStateChromecastSchema =
            "iglu:be.zaltator/media_statechromecast/jsonschema/1-1-0"
    }

    override fun toMap(): Map<String, Any> = mapOf(
        "timestamp" to this.timestamp,
    )
}
