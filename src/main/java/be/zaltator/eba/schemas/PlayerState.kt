/*
 * Player state context snapshot: volume and speed as numbers, the mute, fullscreen, pip, cast,
 * settings, captions and incognito flags, and an optional error type.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class PlayerState(
    val volume: Int,
    val mute: Boolean,
    val fullscreen: Boolean,
    val pip: Boolean,
    val cast: Boolean,
    val settings: Boolean,
    val captions: Boolean,
    val errorType: String?,
    val incognito: Boolean,
    val speed: Float,
    override val schema: String = playerStateContextSchema,
) : Schema {
    companion object {
        private const val playerStateContextSchema =
            "iglu:be.zaltator/context_playerstate/jsonschema/1-0-0"
    }

    /**
     * Values go out unchanged, so speed stays a Float and the flags stay Booleans; only errortype
     * can be null.
     */
    override fun toMap(): Map<String, Any?> = mapOf(
        "volume" to this.volume,
        "mute" to this.mute,
        "fullscreen" to this.fullscreen,
        "pip" to this.pip,
        "cast" to this.cast,
        "settings" to this.settings,
        "captions" to this.captions,
        "errortype" to this.errorType,
        "incognito" to this.incognito,
        "speed" to this.speed,
    )
}
