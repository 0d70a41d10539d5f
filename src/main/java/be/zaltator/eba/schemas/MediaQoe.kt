/*
 * Quality-of-experience context for playback: bitrates, buffer-empty count and duration, codec,
 * dropped frames, latency and a traced route, each of them optional.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class MediaQoe(
    val bitrateVideo: Int?,
    val bitrateAudio: Int?,
    val bitrateBuffer: Int?,
    val bitrateIndicated: Int?,
    val bufferEmptyCount: Int?,
    val bufferEmptyDuration: Int?,
    val codec: String?,
    val droppedFrames: Int?,
    val latency: Int?,
    val tracedRoute: String?,
    override val schema: String = mediaQoeContextSchema,
) : Schema {
    companion object {
        private const val mediaQoeContextSchema =
            "iglu:be.zaltator/context_mediaqoe/jsonschema/1-0-0"
    }

    /**
     * Every field is copied as it stands under its lowercased name, with no unit conversion, so a
     * null field is still sent; for example, a null codec gives codec mapped to null.
     */
    override fun toMap(): Map<String, Any?> = mapOf(
        "bitratevideo" to this.bitrateVideo,
        "bitrateaudio" to this.bitrateAudio,
        "bitratebuffer" to this.bitrateBuffer,
        "bitrateindicated" to this.bitrateIndicated,
        "bufferemptycount" to this.bufferEmptyCount,
        "bufferemptyduration" to this.bufferEmptyDuration,
        "codec" to this.codec,
        "droppedframes" to this.droppedFrames,
        "latency" to this.latency,
        "tracedroute" to this.tracedRoute,
    )
}
